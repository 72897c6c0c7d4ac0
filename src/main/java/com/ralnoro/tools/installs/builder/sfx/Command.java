/*
 * Carries the settings for one bundle run from the controller to the builder, which reads the
 * platform, directories, script and name back through the getters; nothing is checked or
 * defaulted, so each field stays null until set.
 */
package com.ralnoro.tools.installs.builder.sfx;

public class Command {
	private String _platform;
	private String _sourceDirectory;
	private String _targetDirectory;
	private String _executeScript;
	private String _name;
	private String _dataDirectory;
	/**
	 * Path prefix placed before every zip entry name and before the launch script in the archive
	 * comment.
	 */
	private String _realDestDirectory;
	
	public Command(){
		
	}
	
	public void setPlatform(String platform){
		_platform = platform;
	}
	
	public String getPlatform(){
		return _platform;
	}

	public void setSourceDirectory(String sourceDir){
		_sourceDirectory = sourceDir;
	}
	
	public String getSourceDirectory(){
		return _sourceDirectory;
	}
	
	public void setTargetDirectory(String targetDir){
		_targetDirectory = targetDir;
	}
	
	public String getTargetDirectory(){
		return _targetDirectory;
	}

	public void setDataDirectory(String dataDir){
		_dataDirectory = dataDir;
	}
	
	public String getDataDirectory(){
		return _dataDirectory;
	}
	
	public void setExecuteScript(String executeScript){
		_executeScript = executeScript;
	}

	public String getExecuteScript(){
		return _executeScript;
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}
	
	public String getRealDestDir() {
		return _realDestDirectory;
	}
	
	public void setRealDestDir(String realDestDir) {
		_realDestDirectory = realDestDir;
	}
}
