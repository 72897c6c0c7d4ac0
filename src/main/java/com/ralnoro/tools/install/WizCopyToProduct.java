/*
 * Resolves a source string at run time and stores the result in a named property of a bean in the
 * product tree at /product.xml, through the product service.
 */
package com.ralnoro.tools.install;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

public class WizCopyToProduct extends WizardAction 
{

/**
 * All three fields must be set before execute runs; the setters below assign them.
 */
String source;
String destinationBean;
String destinationProperty;

public void execute(WizardBeanEvent evt)
{
   try
   {	
      ProductService productService = (ProductService)getService("productService");	   
      // The resolved text is stored, not the raw source expression.
      String value = resolveString(source);
      productService.setProductBeanProperty("/product.xml",destinationBean,destinationProperty, value);
	   }
	   catch(ServiceException ex)
	   {
		}
}

public String getSource()
{
	return source;
}

public String getDestinationBean()
{
	return destinationBean;
}

public String getDestinationProperty()
{
	return destinationProperty;
}

public void setSource(String s)
{
	source=s;
}

public void setDestinationBean(String s)
{
	destinationBean=s;
}

public void setDestinationProperty(String s)
{
	destinationProperty=s;
}

}
