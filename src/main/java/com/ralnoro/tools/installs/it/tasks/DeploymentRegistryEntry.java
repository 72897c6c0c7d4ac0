/*
 * Immutable holder for one deployment registry entry: product code, version, host, home and
 * display name are set once in the constructor and only read through getters.
 */
package com.ralnoro.tools.installs.it.tasks;

/**
 * A container class for the information that comprises a deployment registry entry.
 * 
 */
public class DeploymentRegistryEntry
{
	private String productCode;
	private String productVersion;
	private String productHost;
	private String productHome;
	private String productDisplayName;
	
	
	/**
	 * Arguments are stored as given, with no null or format checks.
	 */
	public DeploymentRegistryEntry(String productCode, String productVersion,String productHost, String productHome, String productDisplayName)
	{
		super();
		this.productCode = productCode;
		this.productVersion = productVersion;
		this.productHost = productHost;
		this.productHome = productHome;
		this.productDisplayName = productDisplayName;			
	}	

	public String getProductCode()
	{
		return productCode;
	}
	
	public String getProductVersion()
	{
		return productVersion;
	}
	
	public String getProductHost()
	{
		return productHost;
	}
	
	public String getProductHome()
	{
		return productHome;
	}
	
	public String getProductDisplayName()
	{
		return productDisplayName;
	}
}
