package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class retrieves all the modeled properties for the dminemid
 * web application for the given deployable.
 * <p>
 * This class does not retrieve ALL the properties modeled for the given web 
 * application, rather it gets all the modeled properties for the particular WAR
 * file that will be configured.
 */
public class dminemidModeledProperties extends WebappBaseModeledProperties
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
		// These static fields are shared by all instances and rebuilt on each call, because the
		// base class reads them during the lookup below.
		_connectionAntProperties = new ConnectionAntProperties("webapp.dminemid.protocol", "webapp.dminemid.host", "webapp.dminemid.port", "webapp.dminemid.url");
		// An empty property data list means only the connection properties are resolved.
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
