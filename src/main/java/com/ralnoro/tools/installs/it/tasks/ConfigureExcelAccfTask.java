/*
 * Installs and removes the financial management add-in for Excel on Windows. preExecute finds the
 * Excel install root in the registry, trying the newest Office version first. It also builds a
 * two-character version code from ProductVersion. On an undo run, preExecute calls rollback at
 * once; otherwise it requires the registry JNI library. execute runs the registration utility,
 * copies the add-in file into Excel's library folder, removes old OPEN entries that point at that
 * file, enables the add-in and then waits for RegAsm. rollback disables the add-in and runs the
 * utility's uninstall, using the location and version code that preExecute set.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.WindowsRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigureExcelAccfTask extends InstallationTask {
	/**
	 * Two-character code built in preExecute and appended to the INSTALL and UNINSTALL arguments;
	 * it stays empty until preExecute runs.
	 */
	private String productVersionExcelaccf = "";
	WindowsRegistry _winRegLog = null;
	/**
	 * Excel install root found in preExecute; execute and rollback build the add-in paths from it,
	 * so preExecute must run before either of them.
	 */
	private String msOfficeLocation = null;
	/**
	 * Localized name of the Excel library folder that receives the add-in file.
	 */
	private String strLibrary = null;
	public static char quote = '"';
	static final String fmXlaFileName = "SAS Financial Management Functions.xla";
	protected static Logger log = Logger.getLogger(ConfigureExcelAccfTask.class);

	public ConfigureExcelAccfTask() {
		_winRegLog = new WindowsRegistry();
		strLibrary = getBundle().messageString("ConfigureExcelAccfTask.LibraryName");
		if (strLibrary == null || strLibrary.isEmpty())  // Use English strings if needed
			strLibrary = getEnBundle().messageString("ConfigureExcelAccfTask.LibraryName");
	}

	@Override
	public String descriptionForLog() {
		return "Financial Mgmt Add-in Excel";
	}

	@Override
	public void preExecute() throws Exception {

		String excelaccfVersion = "";
		excelaccfVersion = getController().getProperty("ProductVersion");
		// Takes the first and third characters and skips the separator, so ProductVersion 9.4
		// gives 94; the property must have at least three characters.
		productVersionExcelaccf +=  excelaccfVersion.charAt(0);
		productVersionExcelaccf +=  excelaccfVersion.charAt(2);

		String missingLib = "";

		// Identify MS Office installed version
		String versions[] = new String[] { "16.0", "15.0", "14.0", "12.0" }; 
		// Stops at the first non-empty root; if no version matches, the field keeps the result for
		// 12.0, which is null or empty.
		for (String version:versions){
	        msOfficeLocation = getMsOfficeLocation(version);
	        if (msOfficeLocation != null && !msOfficeLocation.equals("")){
	            break;
	        }
		}
		
		// Undo is handled only after the Office root and version code are known, because rollback
		// builds its paths and command from both.
		if (isUndo()) {
			rollback();
			return;
		}
		
		// A missing registry JNI library aborts the install as an unrecoverable package issue and
		// names the library.
		if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE,WinRegAPI.libNames)){
			missingLib = JNIUtils.getJniLib(WinRegAPI.libNames);
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE,null , _bundle.messageString("Shared.MissingJNILib", missingLib),"Unable to load library:  " + missingLib,null);
		}
		
		notifySetup("Installing ExcelAccf");
	}
	
	
	/**
	 * Reads the Path value of this Office version's Excel InstallRoot key under
	 * HKEY_LOCAL_MACHINE, checking the 64-bit registry view before the 32-bit one; returns null
	 * when the key is in neither view.
	 */
	private String getMsOfficeLocation (String version){
        String subExcelKey = "SOFTWARE\\Microsoft\\Office\\" + version + "\\Excel\\InstallRoot";
        String valueName = "Path";
        int hKey = WindowsRegistry.HKEY_LOCAL_MACHINE;

        if (WinRegAPI.isWindowsRegistryKey64(WindowsRegistry.HKEY_LOCAL_MACHINE, subExcelKey)) {
              return WinRegAPI.getWinRegValueWow64(hKey, subExcelKey, valueName);
           
        } else if (WinRegAPI.isWindowsRegistryKey32(WindowsRegistry.HKEY_LOCAL_MACHINE, subExcelKey)) {
              return WinRegAPI.getWinRegValue32(hKey, subExcelKey, valueName);
        }
        return null;

        
	}

	@Override
	public void execute() throws InstallException {
		
		// undo is handled in preExecute
		if (this.isUndo()){
			return;
		}


		log.info("Configuring SAS Financial Mgmt Add-in Excel");
		
		String command = "";
		boolean otherRegAsmRunning = false;
		// With version code 94 this resolves to the quoted FMRegisterUtility path, then INSTALL94,
		// then SILENT.
		command = resolveProperty (quote+"${ProductHome}\\FMRegisterUtility.exe"+quote + " INSTALL" + productVersionExcelaccf);
		command = command.concat(" SILENT");

		// Determine if RegAsm.exe is already running
		try {
			// Checked before the utility runs, so a RegAsm that the utility starts is not counted
			// as already running.
			if (Utils.isRegAsmRunning()){
				otherRegAsmRunning = true;
			}
		}
		catch (Exception e)
		{
			Controller.logStackTrace(e);
		}

		String returnString = TaskHelper.executeCommand(command);
		log.info(returnString);

		// copy the ffc xla file to the appropriate place in MS Office
		
		String srcFile = Controller.defaultController().getProperty("ProductHome") + File.separator + fmXlaFileName;
		// Target is the Office root, a backslash, the library folder and the file name; a failed
		// copy aborts the install with an unrecoverable system issue.
		String tarFile = msOfficeLocation +  "\\" + strLibrary + File.separator + fmXlaFileName;
		try {
			getController().getFS().copyFile(srcFile, tarFile);
		} catch (IOException e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
					getBundle().messageString(
							"InstallationTask.CopyFileError", srcFile,
							tarFile),
					getEnBundle().messageString(
							"InstallationTask.CopyFileError", srcFile,
							tarFile), e);
		}

		// Only a file that the copy actually produced is registered for deletion at uninstall.
		File sUninstallFile = new File (tarFile);
		if (sUninstallFile.exists()) {
			deleteAtUninstall(sUninstallFile, getTarget());
		}
		
		// after copying the product xla file, remove any existing OPEN values from Excel for SAS FM xla silently.
		removeExistingOPENvalue();

		String fileToLoad = null; 
		
		// The add-in tool runs only when a file exists at this path; otherwise nothing is enabled
		// and no error is raised.
		fileToLoad = msOfficeLocation + strLibrary + File.separator +fmXlaFileName;
		File f = new File(fileToLoad);

		if (f.exists()) {
			command = resolveProperty(quote + "${ProductHome}\\ExcelAddInTool.exe" + quote + " enable@" + quote+ fileToLoad + quote);
			log.info("Executing " + command);
			try {
				// exec does not wait for the tool to finish, so the code polls for its process to
				// end before moving on.
				Runtime.getRuntime().exec(command);
				// Check to make sure ExcelAddinTool process has finished
				Utils.waitForProcessToStop("ExcelAddInTool.exe");
			} catch (IOException e) {
				Controller.logStackTrace(e);
			}
		}
		
		try {
			// When RegAsm was already running before the utility started, a fixed 20-second pause
			// replaces waiting for it to stop; the same pause is also used if the wait throws.
			if (otherRegAsmRunning) {
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {
					Controller.logStackTrace(e);
				}
			} else {
				// Check to make sure RegAsm process has finished
				Utils.waitForProcessToStop("RegAsm.exe");
			}
		}
		catch (Exception e) {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException ee) {
				Controller.logStackTrace(ee);
			}
		}
	}
	
	/**
	 * Deletes every value under Excel\Options, for Office 12.0, 14.0, 15.0 and 16.0, whose name starts
	 * with OPEN and whose data contains the add-in file name. Other OPEN entries are left in
	 * place.
	 */
	private static void removeExistingOPENvalue() {
		// remove existing OPEN registry values under this key that contain Financial Management Function file
		String subKey = "Software\\Microsoft\\Office\\";
		String[] officeVersions = { "12.0", "14.0" , "15.0", "16.0" };
		String officeVersionNumber = "";
		int hKey = WindowsRegistry.HKEY_CURRENT_USER;
		WindowsRegistry winReg = new WindowsRegistry();
		for (int i=0; i<officeVersions.length; i++) {
			boolean bRemoved = false;
			officeVersionNumber = officeVersions[i];
			subKey = "Software\\Microsoft\\Office\\" + officeVersionNumber + "\\Excel\\Options";
			String [] childrenValues = WinRegAPI.valuesForKey(hKey,subKey, false);
			List<String> openList = new ArrayList<String>();
			if (childrenValues != null && childrenValues.length > 0) {                    
				for (int j=0; j<childrenValues.length; j++) {
					String childVal = childrenValues[j]; 
					// Keeps every value whose name begins with OPEN, such as OPEN or OPEN1.
					if (childVal.indexOf("OPEN") == 0) {
						openList.add(childVal);
					}
				}                            
				String[] openChildren = openList.toArray(new String[openList.size()]);
				if (openChildren != null && openChildren.length > 0) {               
					for (int k=0; k<openChildren.length; k++) {
						String currentValue = winReg.getValue(hKey,subKey,openChildren[k]);
						// The file name must appear after index 0, so data that begins with the
						// name itself is not deleted.
						if (currentValue != null && currentValue.indexOf(fmXlaFileName) > 0)  {
							log.info("The currentValue of " + openChildren[k] +" is "+ currentValue);
							bRemoved = winReg.deleteValue(hKey,subKey,openChildren[k]);
							if (bRemoved) {
								log.info("SAS FM Windows Registry value " + openChildren[k]  + "  " + currentValue + " is successfully removed.");
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void postExecute() throws Exception {
	}

	@Override
	public void retry() throws InstallException {

	}

	@Override
	public void rollback() throws InstallException {

		String fileToUnload = null;

		fileToUnload = msOfficeLocation + strLibrary + File.separator+fmXlaFileName;
		File f = new File(fileToUnload);
		if (f.exists()) {
			// Mirrors the enable call in execute with a disable action, and runs only when the
			// add-in file is present.
			String command = resolveProperty(quote + "${ProductHome}\\ExcelAddInTool.exe" + quote + " disable@" + quote+ fileToUnload + quote);
			log.info("Executing " + command);
			try {
				Runtime.getRuntime().exec(command);
				// Check to make sure ExcelAddinTool process has finished
				Utils.waitForProcessToStop("ExcelAddInTool.exe");
			} catch (IOException e) {
				Controller.logStackTrace(e);
			}
		}
		String command = "";

		// The uninstall runs even when the add-in file was absent, using the version code set in
		// preExecute.
		command = resolveProperty (quote+"${ProductHome}\\FMRegisterUtility.exe"+quote + " UNINSTALL" +productVersionExcelaccf);
		command = command.concat(" SILENT");
		log.info("Executing " + command);
		TaskHelper.executeCommand(command);
	}
}
