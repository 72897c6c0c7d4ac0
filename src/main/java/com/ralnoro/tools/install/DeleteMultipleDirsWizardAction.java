/*
 * Deletes each listed path when the action runs, choosing directory or file deletion per entry
 * after resolving the name. At build time an empty or null list logs an error and cancels the
 * build.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.file.FileService;

public class DeleteMultipleDirsWizardAction extends WizardAction {

    public void build(WizardBuilderSupport builder) {

        if ((this.fileNames == null) || (fileNames.length == 0)) {
			builder.logEvent(this, "err", "File Names property can not be null");
			builder.setBuildCanceled(true);
		}
		
		builder.putRequiredService("fileService");
	}

	
	/**
	 * Starts as an empty array, so the build cancels unless the property is set to at least one
	 * name.
	 */
	private String[] fileNames = new String[0]; 
	
	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}
	
	public String[] getFileNames() {
		return fileNames;
	}
	
	public void execute(WizardBeanEvent evt) {
		String resolvedFileName = "";	
		
		// Each entry has its own try block, so one failing path is logged and the rest are still
		// processed; paths that do not exist are skipped without a message.
		for ( int i = 0; i < fileNames.length; i++ ) {
			try {
				FileService service = (FileService)getService("fileService");	
				resolvedFileName = resolveString(fileNames[i]);
				if ( service.fileExists(resolvedFileName) ) {
					if ( service.isDirectory(resolvedFileName) ) 
						service.deleteDirectory(resolvedFileName, false, true );
					else
						service.deleteFile(resolvedFileName);
				}
			} catch (Exception e) {
				logEvent(this, "err", e.getMessage());
			}	
		}
	}
}
