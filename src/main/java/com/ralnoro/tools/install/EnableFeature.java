/*
 * Reads the docLocale system property during an install wizard step and marks matching product
 * beans in /product.xml as active through the product service. Any failure is printed and the step
 * continues.
 */
package com.ralnoro.tools.install;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.util.Properties;

public class EnableFeature extends WizardAction {

	public String selectedFeature;
	
	// Enables the feature named by docLocale; "eml" enables every documentation feature
	public void execute(WizardBeanEvent event) {
		String productPath = "/product.xml";
		String featureID = "";	

		String selection = System.getProperty("docLocale"); 
		try {

			ProductService productService = (ProductService) getService("productService");
			
			// A missing docLocale leaves selection null, so this call throws and the catch below
			// handles it.
			if (selection.equals("eml") == false) {
				productService.setRetainedProductBeanProperty(productPath, selection, "active", new Boolean(true));
			}
			else {
				
				Properties props = new Properties();
			    // Limits the children returned to ProductComponent beans.
			    props.setProperty("filter.class", "com.installshield.product.ProductComponent");
			    String[] propertyNames = new String[] {"name"};
	            // Each returned Properties holds only the requested name of one component under
	            // documentation.
	            Properties[] output = productService.getProductBeanChildren("/product.xml", "documentation",propertyNames,props);
	            for (int i=0;i<output.length;i++){
	            	String feature = output[i].getProperty("name");
					productService.setRetainedProductBeanProperty(productPath, feature, "active", new Boolean(true));
	            }
			}

			
		} catch(Exception err) {
			// Features activated before the failure stay active.
			System.out.println(err);

		}
	}
}
