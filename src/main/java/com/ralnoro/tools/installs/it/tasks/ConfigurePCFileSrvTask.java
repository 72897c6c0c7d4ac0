/*
 * Installs the PC files server as a Windows service and records its settings in the registry.
 * preExecute picks the 32- or 64-bit registry view from the Host property, points the logging
 * registry helper at an uninstall log and requires the registry JNI library. execute writes the
 * product Path and Port values, removes per-user settings keys, installs the service with its own
 * executable, sets its description, failure actions and start mode with sc.exe, and then writes
 * the uninstall data. An undo run removes the logged keys and then stops and deletes the service
 * through rollback.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.WindowsRegistry;

/**
 * Registers and configures the SAS PC Files Server service.
 */

public class ConfigurePCFileSrvTask extends InstallationTask {
	
	/**
	 * Registry helper whose changes are recorded in the uninstall log set in preExecute; used for
	 * the product keys.
	 */
	WindowsRegistry _winRegLog = null;
	/**
	 * Unlogged helper whose only deletions are the per-user keys removed in cleanUp.
	 */
	WindowsRegistry _winRegNoLog = null;
	private static ConfigurePCFileSrvTask _configurePCFileSrvTask = null;
	/**
	 * Quoted because the name contains spaces and is placed directly into sc.exe command lines.
	 */
	private static String _serviceName = "\"SAS PC Files Server\"";
	/**
	 * Defaults that are kept unless the install properties set pcfilesrv.service.auto or
	 * pcfilesrv.port; the port ends up in the Settings key.
	 */
	protected String _svcAuto = "auto";
	protected String _svcPort= "9621";

	
	public ConfigurePCFileSrvTask() {
		_configurePCFileSrvTask = this;
		_winRegLog = new WindowsRegistry();
		_winRegNoLog = new WindowsRegistry();
	}

	@Override
	public String descriptionForLog() {
		return "PCFiles Server";
	}

	@Override
	public void preExecute() throws Exception {
	
		// The log location is set before the undo check, so an undo run works from the same log.
		_winRegLog.setUninstallLog( getController().metadataBackupDirectory(), "ConfigurePCFileSrv");
		
		// The Host property must be set. win selects the 32-bit view and wx6 the 64-bit view; any
		// other value leaves both helpers in their default mode.
		if ( getController().getProperty("Host").equalsIgnoreCase("win")) { 
			_winRegNoLog.setBitMode(WindowsRegistry.mode32);
			_winRegLog.setBitMode(WindowsRegistry.mode32);
			log.debug("Installing 32-bit product");
		}
		else if ( getController().getProperty("Host").equalsIgnoreCase("wx6")) { 
			_winRegNoLog.setBitMode(WindowsRegistry.mode64);
			_winRegLog.setBitMode(WindowsRegistry.mode64);
			log.debug("Installing 64-bit product");
		}
		else
			log.debug("Detected 'Host' property is: "+getController().getProperty("Host"));
		
		if (isUndo())
			return;

		if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE,WinRegAPI.libNames)){
			String missingLib = JNIUtils.getJniLib(WinRegAPI.libNames);
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE,null , _bundle.messageString("Shared.MissingJNILib", missingLib),"Unable to load library:  " + missingLib,null);
		}
		
		notifySetup("Installing PCFileSrv");

		log.debug("in PCFileSrv preExecute");
	}

	@Override
	public void execute() throws InstallException {
		// Logged keys are removed first; rollback then handles the service and skips its own
		// registry rollback on undo.
		if (this.isUndo()){
			_winRegLog.uninstallRegistryKeys();
			rollback();
			return;
		}
		
		log.info("Configuring PCFiles Server");
		// Both fields are overwritten by the install properties when a property is present;
		// otherwise the defaults are kept.
		if (Controller.installProperties.getProperty("pcfilesrv.service.auto") != null)
			_svcAuto = Controller.installProperties.getProperty("pcfilesrv.service.auto");
		if (Controller.installProperties.getProperty("pcfilesrv.port") != null)
			_svcPort = Controller.installProperties.getProperty("pcfilesrv.port");
		log.info("ConfigPCFileSrv Execute:  _svcAuto = " +_svcAuto);
		log.info("ConfigPCFileSrv Execute:  _svcPort = " + _svcPort);
		// Registry values are written before the service is installed.
		setRegKeys();

		String command="";

		/////////////////////////////////////
		// INSTALL SERVICE
		/////////////////////////////////////
		command = resolveProperty("${ProductHome}\\pcfservice.exe -install");
		log.info("ConfigPCFileSrv Execute: " + command);
		TaskHelper.executeCommand(command);

		String app = resolveProperty("${WINSYSDIR32}\\sc.exe");
		
		/////////////////////////////////////
		// DESCRIPTION
		/////////////////////////////////////
		String description = " \"Enables SAS/ACCESS interface to PC Files, such as Excel and MS Access.\"";
		command = app + " description "+ _serviceName + description  ;
		log.info("ConfigPCFileSrv Execute: " + command);
		TaskHelper.executeCommand(command);
		
		/////////////////////////////////////
		// FAILURE
		/////////////////////////////////////
		command = app + " failure "+ _serviceName + " reset= 3600 actions= restart/1000/restart/1000//";
		log.info("ConfigPCFileSrv Execute: " + command);
		TaskHelper.executeCommand(command);
		
		/////////////////////////////////////
		// AUTO
		/////////////////////////////////////
		if ("false".equalsIgnoreCase(Controller.installProperties.getProperty("pcfilesrv.service.auto"))) {
			command = app + " config "+ _serviceName + " start= demand";
		} else {
			command = app +  " config "+ _serviceName + " start= auto";
		}
		log.info("ConfigPCFileSrv Execute: " + command);
		TaskHelper.executeCommand(command);

		////////////////////////////////////////////////////
		// Start the service if it is supposed to auto-start
		///////////////////////////////////////////////////
		if ("true".equalsIgnoreCase(Controller.installProperties.getProperty("pcfilesrv.service.auto"))) {
			command = app + " start "+ _serviceName;
			log.info("ConfigPCFileSrv Execute: " + command);
			TaskHelper.executeCommand(command);
		}

		
		// Written last, so the log holds every key that setRegKeys created.
		_winRegLog.writeUninstallData();

	}

	/**
	 * Creates the vendor key and the product key under HKEY_LOCAL_MACHINE when they are missing.
	 * It sets Path to the product home and Port under Settings, all through the logging helper,
	 * and then calls cleanUp.
	 */
	private void setRegKeys(){
	
		int hKey = WindowsRegistry.HKEY_LOCAL_MACHINE;
		
		String prodname = getController().getProperty("ProductName");
		getController().getProperty("ProductVersion");

		
		// SOFTWARE\SAS Institute Inc.\<product name>
		String subKey = "SOFTWARE\\SAS Institute Inc.";
		if (!_winRegLog.keyExists(hKey, subKey))
		{
			_winRegLog.createKey(hKey, subKey);
		}

		// The product name is resolved as a property, so any placeholders in it are expanded.
		subKey = resolveProperty(subKey.concat("\\"+prodname));
		if (!_winRegLog.keyExists(hKey, subKey))
		{
			_winRegLog.createKey(hKey, subKey);
		}
		
		String valueName = "Path";
		String value = resolveProperty("${ProductHome}");
		_winRegLog.setValue(hKey, subKey, valueName, value, WindowsRegistry.REG_SZ);
		
		subKey = resolveProperty(subKey.concat("\\Settings"));
		if (!_winRegLog.keyExists(hKey, subKey))
		{
			_winRegLog.createKey(hKey, subKey);
		}
		
		valueName = "Port";
		value = _svcPort;
		_winRegLog.setValue(hKey, subKey, valueName, value, WindowsRegistry.REG_SZ);
		
		cleanUp();

	}
	
	
	/**
	 * Deletes the PCFILES Server key tree under HKEY_CURRENT_USER in the 64-bit and then the
	 * 32-bit view. It then deletes the tree under HKEY_USERS .DEFAULT, first in the 32-bit view
	 * left by the previous step and then in the 64-bit view, which leaves the helper in 64-bit
	 * mode.
	 */
	public void cleanUp(){
	
		int hKey = WindowsRegistry.HKEY_CURRENT_USER;
		String subKey = "SOFTWARE\\SAS Institute Inc.\\PCFILES Server";
		
		_winRegNoLog.setBitMode(WindowsRegistry.mode64);
		_winRegNoLog.delKeyTree(hKey, subKey);
	 
		_winRegNoLog.setBitMode(WindowsRegistry.mode32);
		_winRegNoLog.delKeyTree(hKey, subKey);
	 
		// HKEY_USERS\.DEFAULT\Software\SAS Institute Inc.\PCFILES Server
		hKey = WindowsRegistry.HKEY_USERS;
		subKey = ".DEFAULT\\Software\\SAS Institute Inc.\\PCFILES Server";
	 
		_winRegNoLog.delKeyTree(hKey, subKey);
	 
		_winRegNoLog.setBitMode(WindowsRegistry.mode64);
		_winRegNoLog.delKeyTree(hKey, subKey);

	}
	
	@Override
	public void postExecute() throws Exception {
		log.debug("in PCFiles Server postExecute");		
	}

	@Override
	public void retry() throws InstallException {
		log.debug("in PCFiles Server retry");		
	}

	@Override
	public void rollback() throws InstallException {
		log.debug("in PCFiles Server rollback");
		
		String app = resolveProperty("${WINSYSDIR32}\\sc.exe");
		// The service is stopped before it is deleted.
		String command = app + " stop "+ _serviceName ;
		TaskHelper.executeCommand(command);

		command = app + " delete " +_serviceName;
		TaskHelper.executeCommand(command);

		// Skipped on undo because execute has already uninstalled the logged keys.
		if (!this.isUndo()) {
			_winRegLog.rollbackRegistryKeys();
		}
	}
	
}
