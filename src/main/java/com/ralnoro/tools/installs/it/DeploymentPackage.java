/*
 * Holds deployment settings for one product code: the code is fixed at construction, while the
 * destination and the alternate SAS home stay null until set.
 */
package com.ralnoro.tools.installs.it;

public class DeploymentPackage {

	private final String productCode;
	
	private String destination = null;
	
	private String alternateSASHome = null;
	
	public DeploymentPackage(String productCode) {
		this.productCode = productCode;
	}
	
	public String getProductCode() {
		return productCode;
	}
	
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	public String getDestination() {
		return destination;
	}
	
	public void setAlternateSASHome(final String sasHome32) {
		this.alternateSASHome = sasHome32;
	}
	
	public String getAlternateSASHome() {
		return alternateSASHome;
	}
}
