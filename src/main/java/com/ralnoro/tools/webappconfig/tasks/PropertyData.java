package com.ralnoro.tools.webappconfig.tasks;

/**
 * A property of the "Application Configuration" set (its metadata name) and the Ant property
 * that receives its value.
 */
public class PropertyData {

	private final String omrPropertyName;
	private final String antPropertyName;

	public PropertyData(String omrPropertyName, String antPropertyName) {
		this.omrPropertyName = omrPropertyName;
		this.antPropertyName = antPropertyName;
	}

	public String getOmrPropertyName() {
		return omrPropertyName;
	}

	public String getAntPropertyName() {
		return antPropertyName;
	}
}
