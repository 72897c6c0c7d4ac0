package com.installshield.extras.wizard;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.IOException;

/**
 * This bean will retrieve the value of a variable contained in a section of an INI file.
 */
public class GetIniValue extends WizardAction {

    private String fileName = new String();
    private String subject = new String();
    private String variable = new String();
    private String value = new String();

    /**
    * This is the main execution function.
    * It will create a GetIniValueParser object and use it to
    * retrieve the value of the Variable specified by the user from within
    * the Subject section of the INI file.
    *
    * @param event the standard WizardBeanEvent
    */
    public void execute(WizardBeanEvent event) {

        String fileName = resolveString(this.fileName);
        String subject = resolveString(this.subject);

        String variable = resolveString(this.variable);

        try {
            FileService fsObj = (FileService)getService("fileService");

            // A missing file, a service failure or an I/O error is only logged, and value keeps
            // whatever it held before.
            if(fsObj.fileExists(fileName)) {
                logEvent(this, "dbg", "Getting " + variable + " from subject " +
                        subject + " from file " + fileName);

                // What getValue returns for a missing section or key depends on GetIniValueParser.
                GetIniValueParser giv = new GetIniValueParser(fileName);

                value = giv.getValue(subject,variable);
            } else {
                logEvent(this, "err", "File Not Found: " + fileName);
            }

        } catch(ServiceException s) {
            logEvent(this, "err", "Unable to use FileService");
        } catch(IOException io) {
            logEvent(this, "err", "Unable to retrieve value of " + variable + " from INI file: " + fileName);
        }
    }


    /**
     * Each missing property logs its own error before the build is cancelled, so one build reports
     * all of them. The checks test the unresolved text, so a value that resolves to empty still
     * passes.
     */
    public void build(WizardBuilderSupport support) {
        if(this.fileName.equals("")) {
            support.logEvent(this, "err", "File Name field must be specified" );
            support.setBuildCanceled(true);
        }
        if(this.subject.equals("")) {
            support.logEvent(this, "err", "Subject field must be specified" );
            support.setBuildCanceled(true);
        }
        if(this.variable.equals("")) {
            support.logEvent(this, "err", "Variable field must be specified" );
            support.setBuildCanceled(true);
        }
        try {
            // The parser class is looked up in this bean's own package, so the two must stay
            // together.
            support.putClass(this.getClass().getPackage().getName() + ".GetIniValueParser");
        } catch(IOException e) {
            support.logEvent(this, "err", "GetIniValueParser class could not be found");
            support.setBuildCanceled(true);
        }
        support.putRequiredService("fileService");
    }


    /*-----------------*/
    /* Getter/Setter Methods */
    /*-----------------*/

    /**
     * The name of the INI file to examine.
     *
     * @bean.propertydescription
     * <B><telerik:Property ref="fileName"/> </B><BR>
     * The name of the INI file to examine.
     */
    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    /**
     * The value of the variable specified in this bean.
     *
     * @bean.propertydescription
     * <B><telerik:Property ref="value"/> </B><BR>
     * The value of the variable specified in this bean.
     */
    public String getValue() {
        return this.value;
    }

    public void setValue( String value ) {
        this.value = value;
    }


    /**
     * The section of the INI file that the variable is located in.
     *
     * @bean.propertydescription
     * <B><telerik:Property ref="subject"/> </B><BR>
     * The section of the INI file that the variable is located in.
     */
    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }


    /**
     * The name of the variable in the INI file to retrieve.
     *
     * @bean.propertydescription
     * <B><telerik:Property ref="variable"/> </B><BR>
     * The name of the variable in the INI file to retrieve.
     */
    public String getVariable() {
        return this.variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }
}
