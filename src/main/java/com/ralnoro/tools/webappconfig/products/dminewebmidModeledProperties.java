package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class retrieves all the modeled properties for the dminewebmid
 * web application for the given deployable.
 * <p>
 * This class does not retrieve ALL the properties modeled for the given web 
 * application, rather it gets all the modeled properties for the particular WAR
 * file that will be configured.
 */
public class dminewebmidModeledProperties extends WebappBaseModeledProperties
{
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;
	
	public Properties getModeledProperties(Root root)
	{
		// Static state is replaced on each call, so concurrent calls on different roots share
		// these fields.
		_connectionAntProperties = new ConnectionAntProperties("webapp.dminewebmid.protocol", "webapp.dminewebmid.host", "webapp.dminewebmid.port", "webapp.dminewebmid.url");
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
