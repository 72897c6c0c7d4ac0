/*
 * Supplies the modeled properties for txainfretsrv: each call rebuilds a static list of thirteen
 * port property entries and then delegates to the base class. The list is filled before the
 * superclass call, so it already holds this run's entries while that call runs, and
 * getPropertyData returns the same list afterwards.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class txainfretsrvModeledProperties extends WebappBaseModeledProperties{

	/**
	 * Never assigned here, so getConnectionAntProperties always returns null.
	 */
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;

	public Properties getModeledProperties(Root root)	{
		// A fresh list per call keeps entries from piling up across repeated calls; being static,
		// it replaces the list for every instance.
		_propData = new ArrayList();
		// Each entry passes the same string twice, pairing every key with itself.
		_propData.add(new PropertyData("txainfretsrv.server.port", "txainfretsrv.server.port"));
		_propData.add(new PropertyData("txainfretsrv.proxy.server.port", "txainfretsrv.proxy.server.port"));
		_propData.add(new PropertyData("txainfretsrv.proxy.server.admin.port", "txainfretsrv.proxy.server.admin.port"));
		_propData.add(new PropertyData("txainfretsrv.proxy.server.web.admin.port", "txainfretsrv.proxy.server.web.admin.port"));
		_propData.add(new PropertyData("txainfretsrv.pipeline.server.port", "txainfretsrv.pipeline.server.port"));
		_propData.add(new PropertyData("txainfretsrv.pipeline.server.admin.port", "txainfretsrv.pipeline.server.admin.port"));
		_propData.add(new PropertyData("txainfretsrv.pipeline.server.web.admin.port", "txainfretsrv.pipeline.server.web.admin.port"));
		_propData.add(new PropertyData("txainfretsrv.index.builder.port", "txainfretsrv.index.builder.port"));
		_propData.add(new PropertyData("txainfretsrv.query.server.port", "txainfretsrv.query.server.port"));
		_propData.add(new PropertyData("txainfretsrv.qs.server.port", "txainfretsrv.qs.server.port"));
		_propData.add(new PropertyData("txainfretsrv.qs.server.udp.port", "txainfretsrv.qs.server.udp.port"));
		_propData.add(new PropertyData("txainfretsrv.crawler.admin.port", "txainfretsrv.crawler.admin.port"));
		_propData.add(new PropertyData("txainfretsrv.query.web.server.port", "txainfretsrv.query.web.server.port"));
		
		Properties retval = super.getModeledProperties(root);
		
		return retval;
	}
	
	public List getPropertyData() {
		// Null until getModeledProperties has run once.
		return _propData;
	}
	public ConnectionAntProperties getConnectionAntProperties() {
		return _connectionAntProperties;
	}

}
