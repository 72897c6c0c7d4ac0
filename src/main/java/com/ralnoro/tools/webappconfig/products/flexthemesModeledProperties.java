/*
 * Collects the flexthemes properties from two other software components, the html theme content
 * service and the html designer service, each found by class identifier. For each one present, the
 * shared connection-key field is switched to that service's keys, the base class reads its
 * properties, and the results are merged into one Properties object. A component that is not found
 * adds nothing, so with neither present the result is empty.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.List;
import java.util.Properties;

public class flexthemesModeledProperties extends VaBaseModeledProperties {

	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;

	public Properties getModeledProperties(Root root)
	{
		Root themecontent_root = null;
		Root themedesigner_root = null;
		Properties retval = new Properties();

		//Find html themes content service
		themecontent_root = ProdHelper.getRootByClassIdentifier( root, "SoftwareComponent", "htmlthemes");
		themedesigner_root = ProdHelper.getRootByClassIdentifier( root, "SoftwareComponent", "htmldesigner" );

		// The two branches differ only in their key prefix, and in both the fourth key is named
		// contextroot rather than url.
		if(themecontent_root != null)
		{
			_connectionAntProperties = new ConnectionAntProperties("webapp.flexthemes.htmlthemecontent.protocol", "webapp.flexthemes.htmlthemecontent.host", "webapp.flexthemes.htmlthemecontent.port", "webapp.flexthemes.htmlthemecontent.contextroot");	
			Properties themeContentProps = super.getModeledProperties(themecontent_root);
			retval.putAll(themeContentProps);

			// Each of the four merged values is replaced by the result of getContextRootFromURI on
			// it.
			retval.setProperty("webapp.flexthemes.htmlthemecontent.protocol", super.getContextRootFromURI(retval.getProperty("webapp.flexthemes.htmlthemecontent.protocol")));
			retval.setProperty("webapp.flexthemes.htmlthemecontent.host", super.getContextRootFromURI(retval.getProperty("webapp.flexthemes.htmlthemecontent.host")));
			retval.setProperty("webapp.flexthemes.htmlthemecontent.port", super.getContextRootFromURI(retval.getProperty("webapp.flexthemes.htmlthemecontent.port")));
			retval.setProperty("webapp.flexthemes.htmlthemecontent.contextroot", super.getContextRootFromURI(retval.getProperty("webapp.flexthemes.htmlthemecontent.contextroot")));
		}

		//Find html designer service
		if(themedesigner_root != null)
		{

			// When the method returns, the static field keeps the designer keys if that component
			// was found, the content keys if only content was found, and its earlier value
			// otherwise.
			_connectionAntProperties = new ConnectionAntProperties("webapp.flexthemes.htmlthemedesigner.protocol", "webapp.flexthemes.htmlthemedesigner.host", "webapp.flexthemes.htmlthemedesigner.port", "webapp.flexthemes.htmlthemedesigner.contextroot");
			Properties themeDesignerProps = super.getModeledProperties(themedesigner_root);
			// These are merged after the content properties, so any key returned by both calls
			// keeps the designer value.
			retval.putAll(themeDesignerProps);

			retval.setProperty("webapp.flexthemes.htmlthemedesigner.protocol", super.getContextRootFromURI(retval.getProperty("webapp.flexthemes.htmlthemedesigner.protocol")));
			retval.setProperty("webapp.flexthemes.htmlthemedesigner.host", super.getContextRootFromURI(retval.getProperty("webapp.flexthemes.htmlthemedesigner.host")));
			retval.setProperty("webapp.flexthemes.htmlthemedesigner.port", super.getContextRootFromURI(retval.getProperty("webapp.flexthemes.htmlthemedesigner.port")));
			retval.setProperty("webapp.flexthemes.htmlthemedesigner.contextroot", super.getContextRootFromURI(retval.getProperty("webapp.flexthemes.htmlthemedesigner.contextroot")));
		}

		return retval; 
	}

	/**
	 * The field is never assigned in this class, so this always returns null.
	 */
	@Override
	public List getPropertyData() {
		return _propData;
	}

	@Override
	public ConnectionAntProperties getConnectionAntProperties() {
		return _connectionAntProperties;
	}

}
