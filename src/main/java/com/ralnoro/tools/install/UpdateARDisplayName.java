/*
 * On Windows, overwrites a string value under the product's Uninstall registry key with the
 * resolved `displayNameValue`. `execute` reads the product bean's key through the product service,
 * builds the Uninstall path from its UID, then writes through the registry service. `build`
 * declares both services, and a failed service lookup is logged instead of thrown.
 */
package com.ralnoro.tools.install;

import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;

public class UpdateARDisplayName extends WizardAction {
	//Bean properties
	private String valueName;
	private String displayNameValue;

	public UpdateARDisplayName(){
		valueName = "DisplayName";
		displayNameValue = "";
	}

	public void execute(WizardBeanEvent evt) {
		// On any other OS `execute` does nothing.
		if (System.getProperty("os.name").startsWith("Windows")) {
			SoftwareObjectKey prodKey;
			ProductService productService;
			Win32RegistryService registryService;
			String uninstallKey, productId;
			try {
				productService =
					(ProductService) getService("productService");
				prodKey =
					(SoftwareObjectKey) productService
						.getProductBeanProperty(
						"/product.xml",
						null,
						"key");
				productId = prodKey.getUID();
				// For a UID of "abc" this gives
				// "SOFTWARE\Microsoft\Windows\CurrentVersion\Uninstall\abc".
				uninstallKey =
					"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\"
						+ productId;

				registryService =
					(Win32RegistryService) getService(
						"win32RegistryService");
				//Get DisplayName value
				registryService.getStringValue(
					4,
					uninstallKey,
					valueName,
					false);
				// The stored text is resolved only here, so the bean property may hold resolver
				// expressions.
				registryService.setStringValue(
					4,
					uninstallKey,
					valueName,
					false,
					resolveString(displayNameValue));
			} catch (ServiceException se) {
				// Only `ServiceException` is caught; any other exception leaves `execute`.
				logEvent(
					this,
					"err",
					"Could not instantiate Service: " + se.toString());
			}
		}
	}

	/**
	 * Add required services to the builder.
	 */
	public void build(WizardBuilderSupport b) {
		// These names must match the `getService` lookups in `execute`.
		b.putRequiredService("win32RegistryService");
		b.putRequiredService("productService");
	}

	/**
	 * 
	 * @param displayNameValue java.lang.String
	 */
	public void setDisplayNameValue(String displayNameValue) {
		this.displayNameValue = displayNameValue;
	}

	/**
	 * 
	 * @return java.lang.String
	 */
	public String getDisplayNameValue() {
		return displayNameValue;
	}

}
