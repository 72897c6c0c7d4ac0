/*
 * Builds the Ant properties for the biviewermid web application. It sets the connection property
 * names and a one-entry property data list, takes the base modeled properties, and derives
 * webapp.biviewermid.contextroot from webapp.biviewermid.url. Both static fields are reassigned
 * before the base call on every invocation.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The Ant property post-processor for the biviewermid web application.
 */
public class biviewermidModeledProperties extends VaBaseModeledProperties {
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;

	public biviewermidModeledProperties() {
	}
	
	public Properties getModeledProperties(Root root) {
		_connectionAntProperties = new ConnectionAntProperties("webapp.biviewermid.protocol","webapp.biviewermid.host","webapp.biviewermid.port","webapp.biviewermid.url");

		_propData = new ArrayList();
		// Maps App.AllowGuest to biviewermid.guest.access.is_enabled. This is the same source name
		// that bisrvmid maps to its own guest-access property.
		_propData.add(new PropertyData("App.AllowGuest", "biviewermid.guest.access.is_enabled" ));
		
		Properties retval = super.getModeledProperties( root );

		// The URL is read from the set just returned by the base call, so the two steps cannot be
		// swapped.
		retval.setProperty ("webapp.biviewermid.contextroot", super.getContextRootFromURI ( retval.getProperty("webapp.biviewermid.url") ) );

		return retval;
	}

    public java.util.List getPropertyData() {
        return _propData;
    }

    public ConnectionAntProperties getConnectionAntProperties() {
        return _connectionAntProperties;
    }
}
