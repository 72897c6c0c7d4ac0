/*
 * Prepares connection property names and an empty property data list for cicstudio, then returns
 * the base modeled properties unchanged. Both static fields are replaced on every call before the
 * base call runs.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The Ant property post-processor for the cicstudio web application.
 */
public class cicstudioModeledProperties extends WebappBaseModeledProperties {
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;
	
	public Properties getModeledProperties(Root root) {

		// The names follow the webapp.cicstudio prefix pattern; the url entry also carries the
		// context root.
		_connectionAntProperties = new ConnectionAntProperties(
													"webapp.cicstudio.protocol",
													"webapp.cicstudio.host",
													"webapp.cicstudio.port",
													"webapp.cicstudio.url"
												);

		// Because an empty list is assigned, getPropertyData returns an empty list rather than
		// null after the first call.
		_propData = new ArrayList();


		Properties retval = super.getModeledProperties( root );

		// No context root is set here; webapp.cicstudio.url carries it


		return retval;
	}

    public java.util.List getPropertyData() {
        return _propData;
    }

    public ConnectionAntProperties getConnectionAntProperties() {
        return _connectionAntProperties;
    }
}
