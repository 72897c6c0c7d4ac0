/*
 * Holds one platform definition read from the definitions XML: its name, launcher, self-extracting
 * stub file name and output extension. The fields start as empty strings, but the four-argument
 * constructor can set them to null.
 */
package com.ralnoro.tools.installs.builder.sfx;

public class Platform {
	private String _name="";
	private String _launcher="";
	private String _sfx="";
	private String _extension="";
	
	public Platform(){
		
	}
	
	public Platform(String name, String launcher, String sfx, String extension){
		this.setName(name);
		this.setLauncher(launcher);
		this.setSFX(sfx);
		this.setExtension(extension);
		
	}
	
	public void setName(String name) {
		this._name = name;
	}

	public String getName() {
		return _name;
	}
	
	public void setLauncher(String launcher) {
		this._launcher = launcher;
	}

	public String getLauncher() {
		return _launcher;
	}
	
	public void setSFX(String sfx) {
		this._sfx = sfx;
	}

	public String getSFX() {
		return _sfx;
	}
	
	public void setExtension(String extension) {
		this._extension = extension;
	}

	public String getExtension() {
		return _extension;
	}
	

}
