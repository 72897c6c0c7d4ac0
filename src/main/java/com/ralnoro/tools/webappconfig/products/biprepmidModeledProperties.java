/*
 * Builds the Ant properties for the biprepmid web application. It sets the connection property
 * names and a one-entry property data list, then takes the base modeled properties and adds a
 * context root derived from webapp.biprepmid.url. Both static fields are reassigned on every call
 * before the base call, so the getters return this call's values while the base call runs.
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
 * The Ant property post-processor for the biprepmid web application.
 */
public class biprepmidModeledProperties extends VaBaseModeledProperties {
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;
	
	public biprepmidModeledProperties() {

	}
	
	public Properties getModeledProperties(Root root) {

		_connectionAntProperties = new ConnectionAntProperties("webapp.biprepmid.protocol","webapp.biprepmid.host","webapp.biprepmid.port","webapp.biprepmid.url");

		_propData = new ArrayList();
        // Pairs the source name vaa.HPMC.URL with the Ant property bihpgrdc.hpmc.url. This is the
        // only entry, and a new list replaces the previous one on every call.
        _propData.add(new PropertyData("vaa.HPMC.URL", "bihpgrdc.hpmc.url" ));

		Properties retval = super.getModeledProperties( root );

		// get the context root from webapp.biprepmid.url
		retval.setProperty ("webapp.biprepmid.contextroot", super.getContextRootFromURI ( retval.getProperty("webapp.biprepmid.url") ) );

		return retval;
	}

    public java.util.List getPropertyData() {
        return _propData;
    }

    public ConnectionAntProperties getConnectionAntProperties() {
        return _connectionAntProperties;
    }

}
