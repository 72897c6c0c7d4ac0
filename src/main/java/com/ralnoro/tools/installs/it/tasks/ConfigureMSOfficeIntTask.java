/*
 * Builds the option string that registers, unregisters or forbids the Office add-in for Excel,
 * Word, PowerPoint and Outlook, and stores it in the install property
 * msofficeint.register.options. The task runs no program itself; it only reads and writes install
 * properties, and an undo run just calls rollback.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;

import java.util.logging.Logger;

public class ConfigureMSOfficeIntTask extends InstallationTask {
	
	private static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.tasks.Configure.MSOfficeIntTask");
	private static final String propertyHeader = "msofficeint.office.";
	private static final String msofficeintLiteProp = "msofficeint.is_lite";
	private static final String msofficeintRegisterProp = "msofficeint.register.options";

	/**
	 * Prefixes placed before each upper-case application name in the option string.
	 */
	private static final String REGISTER = "+";
	private static final String UNREGISTER = "-";
	private static final String DISALLOW = "#";
	
	
	public enum OfficeProperty { 
		excel,
		word,
		powerpoint,
		outlook
	}
	

	@Override
	public String descriptionForLog() {
		return "Add-in for Microsoft Office Configuration";
	}

	@Override
	public void execute() throws InstallException {
		
		if (this.isUndo()){
			rollback();
			return;
		}
		
		String registrationOptions = "";

		String msofficeintLite = Controller.installProperties.getProperty(msofficeintLiteProp);
		
		// Lite installs register Excel and forbid the rest. Full installs register on true, leave
		// out an unset application and unregister on any other value.
		for (OfficeProperty prop : OfficeProperty.values()) {
			String action = UNREGISTER; // add-ins are unregistered unless enabled
			String propValue = Controller.installProperties.getProperty(propertyHeader +prop.toString());
			if (msofficeintLite != null && msofficeintLite.equalsIgnoreCase("true")) {
				if (prop.toString().equals("excel"))
					action = REGISTER; // only excel is registered for lite
				else
					action = DISALLOW; // all others are forbidden for lite.
			}
			else {  // this is a regular full product install
				if (propValue == null) action = null; // property is not set, so leave alone
				else if (propValue.equalsIgnoreCase("true")) action = REGISTER; 
			}
			
			if (action != null) {  // only add the action if it is defined
				String officeProduct = prop.toString().toUpperCase();
				// With excel=true, word=false and the others unset, a full install gives
				// EXCEL="+EXCEL" WORD="-WORD" followed by a trailing space.
				registrationOptions = registrationOptions.concat(officeProduct+"=\"" + action+officeProduct + "\" ");
			}
		}
		
		Controller.installProperties.setProperty(msofficeintRegisterProp, registrationOptions);
		log.info("Add-In for Microsoft Office registration options: " + registrationOptions);
		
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
