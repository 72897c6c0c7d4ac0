/*
 * Supplies the modeled properties for the emacore web application. It names the webapp.emacore
 * protocol, host, port and url keys, leaves the property-data list empty and lets the base class
 * read the values.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class emacoreModeledProperties extends WebappBaseModeledProperties{
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;

	public Properties getModeledProperties(Root root)
	{
		// Both static fields are assigned before the base call, so the overridden getters already
		// return these values when that call runs.
		_connectionAntProperties = new ConnectionAntProperties("webapp.emacore.protocol", "webapp.emacore.host", "webapp.emacore.port", "webapp.emacore.url");
		_propData = new ArrayList();

		Properties retval = super.getModeledProperties(root);

		return retval; 
	}

	@Override
	public List getPropertyData() {
		return _propData;
	}

	@Override
	public ConnectionAntProperties getConnectionAntProperties() {
		return _connectionAntProperties;
	}
}
