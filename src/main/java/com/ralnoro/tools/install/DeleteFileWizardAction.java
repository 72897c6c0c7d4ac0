/*
 * Deletes one file when the action runs. The stored name is resolved at run time, so resolver
 * expressions in it take the values current at that moment. The file service is declared at build
 * time because execute looks it up by name.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.file.FileService;

public class DeleteFileWizardAction extends WizardAction {
	
	public void build(WizardBuilderSupport builder) {
		builder.putRequiredService("fileService");
	}
	
	private String fileName = "";

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void execute(WizardBeanEvent evt) {
		FileService service = null;
		String resolvedFileName = "";
		
		try {
			service = (FileService)getService("fileService");
			// Any failure in the lookup, resolving or deleting is caught and logged, and execute
			// returns normally.
			resolvedFileName = resolveString(fileName);
			
			service.deleteFile(resolvedFileName);
		} catch (Exception e) {
			logEvent(this, "err", e.getMessage());
		}	
    }
}
