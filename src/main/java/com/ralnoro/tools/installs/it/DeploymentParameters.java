/*
 * Registers deployment packages by alternate SKU and remembers, for each product code, the SKU
 * added last for it. addPackage updates both maps, getSkuPackage reads by SKU, and
 * getProductPackage goes through the last-SKU map.
 */
package com.ralnoro.tools.installs.it;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DeploymentParameters {
	
	protected static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.Controller");
	
	private final Map<String, String> lastProductSku = new HashMap<String, String>();
	
	private final Map<String, DeploymentPackage> packages = new HashMap<String, DeploymentPackage>();
	
	public DeploymentParameters() {
	}
	
	public void addPackage(final String altSku, final DeploymentPackage pkg) {
		pkg.getProductCode();
		packages.put(altSku, pkg);
		// Map.put returns the prior SKU, so a second SKU for the same product replaces it, and
		// getProductPackage then returns the newer package.
		String oldAltSku = lastProductSku.put(pkg.getProductCode(), altSku);
		if (oldAltSku != null) {
			log.info("Replacing last sku "+ oldAltSku +" with current sku " + altSku );	
		}
	}
	
	public DeploymentPackage getSkuPackage(final String altSku) {
		return packages.get(altSku);
	}
	
	public DeploymentPackage getProductPackage(final String productCode) {
		final String altSku = lastProductSku.get(productCode);
		if (altSku == null) {
			return null;
		}
		return packages.get(altSku);
	}
}
