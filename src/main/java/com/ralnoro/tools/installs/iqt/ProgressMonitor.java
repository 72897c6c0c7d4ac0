package com.ralnoro.tools.installs.iqt;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The progress window of a validation run that is not silent. It shows as soon as it is created;
 * Main moves the bar and sets the texts while it checks the files, then adds the HTML text pane
 * with the link to the report to the status panel. Closing the window ends the program.
 */
public class ProgressMonitor extends JFrame {

	private static final long serialVersionUID = 1L;

	private JProgressBar bar = new JProgressBar();
	private JLabel statusText = new JLabel("Validating files...");
	private JLabel bottomLabel = new JLabel(" ");
	private JEditorPane textPane = new JEditorPane("text/html", "");
	private JPanel statusPanel = new JPanel();

	public ProgressMonitor() {
		super("SAS Install Qualification");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		textPane.setEditable(false);
		textPane.setOpaque(false);
		bar.setStringPainted(true);
		bar.setPreferredSize(new Dimension(400, 20));
		bar.setAlignmentX(Component.LEFT_ALIGNMENT);
		textPane.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Main adds the text pane below these when the report is written
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
		statusPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		statusPanel.add(statusText);
		statusPanel.add(bar);
		statusPanel.add(bottomLabel);

		getContentPane().add(statusPanel);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public JProgressBar getBar() {
		return bar;
	}

	/**
	 * Sets the bar to the number of files checked so far.
	 */
	public void progress(int value) {
		bar.setValue(value);
	}

	public JLabel getStatusText() {
		return statusText;
	}

	public JLabel getBottomLabel() {
		return bottomLabel;
	}

	public JEditorPane getTextPane() {
		return textPane;
	}

	public JPanel getStatusPanel() {
		return statusPanel;
	}
}
