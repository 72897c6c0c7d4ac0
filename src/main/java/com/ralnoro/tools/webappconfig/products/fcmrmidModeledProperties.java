package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class retrieves all the modeled properties for the fcmrmid
 * web application for the given deployable.
 * <p>
 * This class does not retrieve ALL the properties modeled for the given web 
 * application, rather it gets all the modeled properties for the particular WAR
 * file that will be configured.
 */
public class fcmrmidModeledProperties extends WebappBaseModeledProperties
{
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;
	

	/**
	 * Helper method to retrieve all the modeled properties from
	 * the metadata configuration.  This method looks at properties that were modeled
	 * ONLY for the root that this model views.
	 * @param root The root metadata object for the object model
	 * @return All the modeled properties for this metadata object, if the object 
	 *         did not have any modeled properties, the returned Properties object 
	 *         will contain no properties.
	 */ 
	public Properties getModeledProperties(Root root)
	{
		// These are rebuilt on every call because the base class reads them during the lookup.
		_connectionAntProperties = new ConnectionAntProperties("webapp.fcmrmid.protocol", "webapp.fcmrmid.host", "webapp.fcmrmid.port", "webapp.fcmrmid.url");
		// An empty list means no extra modeled properties beyond the connection values.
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
