/*
 * Collects the host name, user ID and password for batch FTP submission of z/OS jobs, and writes
 * them into the shared install properties of MvsextractTask once they pass validation. The
 * constructor builds four label and field pairs in two parallel vectors and stacks them in a
 * single grid-bag column. validateData walks those vectors by index, so the order set in
 * layoutWidgets decides both the checks and which field is the host (index 0). preShowUpdates must
 * run before validateData, because the warning dialogs use the stored wizard as their parent.
 */
package com.ralnoro.tools.installs.it.zos;

import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.tools.installs.it.HotFixMain;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.installs.it.view.CustMsgBox;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.it.view.Wizard;
import com.ralnoro.tools.installs.it.view.WizardPanelIface;
import com.ralnoro.util.SasPasswordString;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class BatchFTPInfo implements WizardPanelIface {
	private SSNResource bundle = new SSNResource(BatchFTPInfo.class);
	
    //gui
    private JPanel _panel = new JPanel(new GridBagLayout());
    /**
     * Labels and form fields are parallel: the label at index i names the field at index i, and
     * validateData relies on that pairing.
     */
    private Vector<JLabel> _labels = new Vector<JLabel>();
    private Vector<JComponent> _formFields = new Vector<JComponent>();
    
    //variables
    protected Wizard wizard; 
    
    /**
     * Kept as fields apart from the vectors, so validateData can reach the password pair and user
     * ID directly without casting by index.
     */
    protected JPasswordField _password;
    protected JPasswordField _passwordConfirmation;
    protected JTextField _username;
    
    //loggers
    protected static Logger log = Logger.getLogger(BatchFTPInfo.class);
    
    /**
     * Default constructor
     */
    public BatchFTPInfo() {
        // Called once here; each call of layoutWidgets appends to the vectors and the panel, so a
        // second call would duplicate every row.
        this.layoutWidgets();
    }
    
    @Override
	public void backEvent() {
	}

	@Override
	public boolean displayPanel() {
		// asked only when the jobs of a z/OS install are submitted
		return TaskHelper.getOS() == TaskHelper.OS_MVS && MvsextractTask.shouldSubmitJobs();
	}

	@Override
	public String getCancelMsg() {
		return null;
	}

	@Override
	public String getHeader() {
		return this.bundle.messageString("BatchFTPInfo.Header");
	}

	@Override
	public String getHeaderDesc() {
		return this.bundle.messageString("BatchFTPInfo.HeaderDesc");
	}

	@Override
	public String getHelpTopic() {
		return null;
	}

	@Override
	public String getNextPanelID() {
		return "changeSummary";
	}

	@Override
	public JPanel getPanel() {
		return this._panel;
	}

	@Override
	public JComponent initialFocus() {
		// Index 0 is the host name field, the first one added in layoutWidgets.
		return this._formFields.get(0);
	}
	
	/**
	 * Put the GUI components on the GUI.
	 */
	public void layoutWidgets(){
        this._labels.add(new JLabel(this.bundle.getString("BatchFTPInfo.HostName")));
        // The host field has no member of its own; validateData reads it back as element 0 of the
        // form fields.
        this._formFields.add(new JTextField(50));
        
        this._labels.add(new JLabel(this.bundle.getString("BatchFTPInfo.UserID")));
        this._username = new JTextField(50);
        this._formFields.add(this._username);

        this._labels.add(new JLabel(this.bundle.getString("BatchFTPInfo.Password")));
        this._password = new JPasswordField(50);
        this._formFields.add(this._password);
        
        this._labels.add(new JLabel(this.bundle.getString("BatchFTPInfo.ConfirmPassword")));
        this._passwordConfirmation = new JPasswordField(50);
        this._formFields.add(this._passwordConfirmation);

        //create the grid bag constraints object
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 3;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 5, 0);
        c.weightx = 0;
        // Starts at -1 so the first increment puts the first label on row 0; each pass takes two
        // rows, label above field, giving rows 0 to 7 for the four pairs.
        c.gridy = -1;
        //add all our remaining widgets
        for(int i=0;i<this._labels.size();i++){
            c.gridy++;
            this.getPanel().add(this._labels.get(i), c);
            c.gridy++;
            this.getPanel().add(this._formFields.get(i), c);
        }
	}

	@Override
	public void initializePanel() {
	}

	@Override
	public boolean onCancel() {
		return true;
	}

	@Override
	public void preShowUpdates(Wizard wizardFramework) {
		this.wizard = wizardFramework;
	}

	@Override
	public boolean staticHeight() {
		return false;
	} 

    /**
     * Validate the input data on this panel
     */
    @Override
    public boolean validateData() {
        String value = null; 
        String confirm = null;
        boolean valid = true;
        String errMsg = null;
        JLabel label;
        JComponent component;
        
        for(int i = 0; i< this._labels.size(); i++){
        	label = _labels.get(i);
        	component = _formFields.get(i);
            if(component instanceof JTextField){
            	// JPasswordField extends JTextField, so this branch also runs for password fields,
            	// and the next branch then overwrites value with the untrimmed password
            	// characters.
            	value = ((JTextField)component).getText().trim();
            }
            if(component instanceof JPasswordField){
            	value = String.valueOf(( (JPasswordField) component).getPassword());
            }
            //check for value to not blank out
            if(value.length()==0){
                // Once any field is blank, valid stays false for the rest of the method, and each
                // blank field gets its own warning; an empty host and an empty user ID show two
                // dialogs.
                valid = false;
                errMsg = this.bundle.messageString("Common.Error.RequiredField.txt", Util.getDisplayLabel(label.getText()));
            }
            //if there is a error, the valid flag must have gotten set so throw the error message
            if(!valid && errMsg!=null){
                CustMsgBox.showMessageDialog(this.wizard, errMsg, this.bundle.getString("Common.Warning.txt"), JOptionPane.WARNING_MESSAGE);
                // Cleared so the same message is not shown again on later iterations whose fields
                // are filled.
                errMsg = null;
            }
        }

        //confirm the passwords match
        confirm = String.valueOf(this._password.getPassword());
        // value is reused here for the confirmation while confirm holds the password; the two are
        // compared exactly, without trimming.
        value   = String.valueOf(this._passwordConfirmation.getPassword()); 

        if(!value.equals(confirm)){
            valid = false;
            CustMsgBox.showMessageDialog(this.wizard, this.bundle.messageString("BatchFTPInfo.PasswordInvalid.txt", confirm), this.bundle.getString("Common.Warning.txt"), JOptionPane.WARNING_MESSAGE);
        }

        //obfuscate the password
        try{
            // Runs whether or not validation passed, replacing value, the confirmation text, which
            // matches the password whenever valid is still true.
            value = SasPasswordString.encode("sas002", value);
        }
        catch(Exception e){
            log.error("Unable to encode the password for: "+this._username.getText(), e);
        }
        if (valid) {
            // the FTP submission reads the logon of the host from the install properties
            String host = HotFixMain.getInstance() != null && HotFixMain.getInstance().isZ64() ? "z64." : "zos.";
            MvsextractTask.installProperties.setProperty(host + "host.logon.host", ((JTextField) this._formFields.get(0)).getText().trim());
            MvsextractTask.installProperties.setProperty(host + "host.logon.user", this._username.getText().trim());
            MvsextractTask.installProperties.setProperty(host + "host.logon.password", value);
        }
        return valid;
    }

    protected void setPanel(JPanel panel) {
        // Only the panel reference changes; the widgets added by the constructor stay in the
        // earlier panel.
        this._panel = panel;
    }
    
    @Override
	public void cancelCancelled() {	}

}
