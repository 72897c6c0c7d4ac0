/*
 * Supplies the modeled properties for searchsas: each call stores a new connection-key set and an
 * empty property list in static fields, then delegates to the base class.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class searchsasModeledProperties extends WebappBaseModeledProperties{

	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;

	public Properties getModeledProperties(Root root)	{
		// Static, so each call replaces the value seen by every instance; before any call the
		// getters return null.
		_connectionAntProperties = new ConnectionAntProperties("searchsas.protocol","searchsas.host", "searchsas.port", "searchsas.url");
		_propData = new ArrayList();
		Properties retval = super.getModeledProperties(root);
		return retval;
	}

	public List getPropertyData() {
		return _propData;
	}
	public ConnectionAntProperties getConnectionAntProperties() {
		return _connectionAntProperties;
	}

}
