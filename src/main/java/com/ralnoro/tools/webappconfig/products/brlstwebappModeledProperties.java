/*
 * Prepares connection property names and an empty property data list for brlstwebapp, then returns
 * the base modeled properties unchanged. Unlike most other products, its connection property names
 * carry no webapp. prefix.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The Ant property post-processor for the brlstwebapp web application.
 */
public class brlstwebappModeledProperties extends WebappBaseModeledProperties {
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;
	
	public Properties getModeledProperties(Root root) {

		// These four names are used as given, so they must match the keys the rest of the
		// configuration expects for this application.
		_connectionAntProperties = new ConnectionAntProperties(
													"brlstwebapp.protocol",
													"brlstwebapp.host",
													"brlstwebapp.port",
													"brlstwebapp.url"
												);

		// Because an empty list is assigned, getPropertyData returns an empty list rather than
		// null after the first call.
		_propData = new ArrayList();


		Properties retval = super.getModeledProperties( root );

		// No context root is set here; brlstwebapp.url carries it


		return retval;
	}

    public java.util.List getPropertyData() {
        return _propData;
    }

    public ConnectionAntProperties getConnectionAntProperties() {
        return _connectionAntProperties;
    }
}
