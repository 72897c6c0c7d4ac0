/*
 * Builds the Ant properties for the bivagbmid web application. It sets the connection property
 * names, takes the base modeled properties, and adds a context root derived from
 * webapp.bivagbmid.url. _propData is never assigned, so getPropertyData returns null.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.List;
import java.util.Properties;

/**
 * The Ant property post-processor
 */
public class bivagbmidModeledProperties extends VaBaseModeledProperties {
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;

	public bivagbmidModeledProperties() {
	}
	
	public Properties getModeledProperties(Root root) {

		// A new object replaces the field on every call, before the base call runs, so
		// getConnectionAntProperties returns it during that call.
		_connectionAntProperties = new ConnectionAntProperties(
	    		"webapp.bivagbmid.protocol",
	    		"webapp.bivagbmid.host",
	    		"webapp.bivagbmid.port",
	    		"webapp.bivagbmid.url"
	    );

		Properties retval = super.getModeledProperties( root );

		// The context root is computed from the URL that the base call produced, so it has to
		// follow that call.
		retval.setProperty ("webapp.bivagbmid.contextroot", super.getContextRootFromURI ( retval.getProperty("webapp.bivagbmid.url") ) );

		return retval;
	}

    public java.util.List getPropertyData() {
        return _propData;
    }

    public ConnectionAntProperties getConnectionAntProperties() {
        return _connectionAntProperties;
    }

}
