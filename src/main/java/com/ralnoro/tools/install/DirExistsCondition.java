package com.ralnoro.tools.install;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

public class DirExistsCondition
    extends WizardBeanCondition {

    private String dirName = "";


    // Must override the following. This condition checks for the existance of a directory

    public boolean evaluateTrueCondition() {

	// The resolved value is kept in a local, so later calls to describe or getDirName see the
	// original placeholder text and not the resolved path.
	String resolvedDir = getWizardBean().getServices().resolveString( dirName );
	try {
            // The service is fetched from the wizard, unlike the actions, which call getService
            // directly.
            FileService fileService = ( FileService )getWizardBean().getWizard().getServices().getService("fileService");
            if( fileService.isDirectory( resolvedDir ) ) {
                return true;
            }
            else {
                return false;
            }
        }
        catch ( ServiceException e ) {
            // A missing service makes the condition false rather than failing the wizard.
            logEvent( this, "err", "Unable to use FileService: " + e.toString() );
            return false;
        }
    }
    
    // defaultName() returns the name that is displayed in the ISDesigner
    public String defaultName() {
        return "Directory Exists Condition";
    }

    // describe() returns the description that appears in the ISDesigner
    public String describe() {  
        // This text is built from the field as it stands, which keeps the original placeholder
        // text even after the condition has been evaluated.
        String msg = dirName + " must ";
        
        // evaluate mode 2: the condition is negated
        if (getEvaluate() == 2 )
            msg += "not ";
        
        msg += "exist.";
        
        return msg;
    }

    // build() is used to initialize some things at build time
    public void build( WizardBuilderSupport support ) {
	// An empty name cancels the build, but a null one would throw here instead.
	if (dirName.equals("") ) {
	    support.logEvent( this, "err", "Dir Name property can not be null");
	    support.setBuildCanceled(true);
	}
	// This runs even after cancelling, so the service is always declared.
	support.putRequiredService("fileService");
    }


    // ==================
    //  Getters/Setters 
    // ==================

    public String getDirName() {
        return dirName;
    }

    public void setDirName( String dirName ) {
        this.dirName = dirName;
    }

}
