/*
 * Supplies the modeled properties for the fcmrsvrc web application by naming its webapp.fcmrsvrc
 * connection keys and one property mapping, then delegating to the base class.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class fcmrsvrcModeledProperties extends WebappBaseModeledProperties
{
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;
	

	public Properties getModeledProperties(Root root)
	{
		_connectionAntProperties = new ConnectionAntProperties("webapp.fcmrsvrc.protocol", "webapp.fcmrsvrc.host", "webapp.fcmrsvrc.port", "webapp.fcmrsvrc.url");
		// The list is rebuilt on every call rather than appended to, so after each call it holds
		// exactly the one PropertyData entry below, pairing fcmrsvrc.project.folder with
		// fcmrsvrc.project.dir.
		_propData = new ArrayList();
		_propData.add( new PropertyData("fcmrsvrc.project.folder", "fcmrsvrc.project.dir") );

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
