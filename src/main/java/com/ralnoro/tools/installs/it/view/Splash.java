package com.ralnoro.tools.installs.it.view;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The window shown while the wizard is being built: the tool's name in a box in the middle of
 * the screen. It shows itself when created; dispose() takes it away.
 */
public class Splash extends JWindow
{
    private static final long serialVersionUID = 1L;

    private static SSNResource bundle = new SSNResource(Splash.class);

    public Splash()
    {
        JLabel label = new JLabel(bundle.getString("Splash.txt"), SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 18f));
        label.setOpaque(true);
        label.setBackground(Color.WHITE);
        label.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        getContentPane().add(label);
        setSize(360, 120);
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
