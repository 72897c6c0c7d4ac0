/*
 * Switches the authentication method in the product's sasauth.conf from password to PAM when the
 * sasinstall.use.pam property is exactly true. The edit is done by building a substitute request
 * and running a RunFileUtilityTask with this task's controller. Uninstall runs, an unset property
 * and any other value leave the file unchanged.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.schema.install.gen.FileList;
import com.ralnoro.tools.installs.it.schema.install.gen.RunFileUtility;
import com.ralnoro.tools.installs.it.schema.install.gen.Substitution;
import com.ralnoro.tools.installs.it.schema.install.gen.SubstitutionValue;

import java.io.File;

public class ConfigureUnixAuthenticationTask extends InstallationTask {
	/**
	 * Read once when the class loads, from the default controller rather than from the task's own
	 * controller.
	 */
	private static final String SAS_FOUNDATION = Controller.defaultController().getProperty("ProductHome");
	private static final String UNIX_SASAUTHCONF_PATH = "utilities/bin/sasauth.conf";
	
	@Override
	public String descriptionForLog() {
		return "Configure Unix Authentication";
	}

	@Override
	public void execute() throws InstallException {
		if (Controller.uninstall_mode == false) {
			String sasauthConfPath = UNIX_SASAUTHCONF_PATH;
			File sasauthConf = new File(SAS_FOUNDATION + File.separator + sasauthConfPath);
			
			String authentication_default = "methods=pw";
			String pam_authentication = "methods=pam";
			
			String pam_setting = Controller.installProperties.getProperty("sasinstall.use.pam");
			// An unset property counts as false.
			if (pam_setting == null) {
				log.info("Property sasinstall.use.pam is not defined, defaulting property to false.");
				pam_setting = "false";
			}
			// The comparison is case-sensitive, so TRUE or True leaves the file unchanged.
			if (pam_setting.equals("true")) {
				log.info("Configuring for PAM authentication");
				updateSasAuth(sasauthConf,authentication_default,pam_authentication);
			} else {
				log.info("Configuring for standard password authentication");
				// no need to modify if is not pam
				// in sasauth.conf we keep it as methods=pw
			}
		}
	}
	
	/**
	 * Replaces oldstr with newstr in the given file. It builds a substitute request for that one
	 * file and executes it at once under this task's controller, so the change is made before the
	 * method returns.
	 */
	protected void updateSasAuth(File sasauthConf, String oldstr, String newstr) {
		String sasauthConfPath = sasauthConf.getAbsolutePath();
		
		Substitution subst = new Substitution();
		SubstitutionValue newVal = new SubstitutionValue();
		subst.setPattern(oldstr);
		newVal.setValue(newstr);
		subst.setValue(newVal);
		
		FileList fileList = new FileList();
		fileList.getFile().add(sasauthConfPath);
		
		RunFileUtility runFileUtility = new RunFileUtility();
		runFileUtility.setAction("substitute");
		runFileUtility.getSubstitution().add(subst);
		runFileUtility.setFileList(fileList);
		
		RunFileUtilityTask runFileUtilityTask = new RunFileUtilityTask();
		runFileUtilityTask.setData(runFileUtility);
		runFileUtilityTask.setController(getController());
		runFileUtilityTask.execute();
	}

	@Override
	public void postExecute() throws Exception {
		
		
	}

	@Override
	public void retry() throws InstallException {
		
	}

	@Override
	public void rollback() throws InstallException {
		
	}



}
