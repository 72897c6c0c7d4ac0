/*
 * Supplies modeled properties for the webapp.bidbldmid keys. Each call resets the static key
 * holder and the property-data list, lets the superclass fill in the values, and then adds
 * .contextroot from the url. Until the first call, both getters return null.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class bidbldmidModeledProperties extends VaBaseModeledProperties {

	private static ConnectionAntProperties _connectionAntProperties = null;

    private static List _propData = null;

	public Properties getModeledProperties(Root root) {
		_connectionAntProperties = new ConnectionAntProperties("webapp.bidbldmid.protocol", "webapp.bidbldmid.host", "webapp.bidbldmid.port", "webapp.bidbldmid.url");
		
		_propData = new ArrayList();
		// The list is rebuilt on each call, holding one PropertyData that pairs
		// vdb.maximumParallelExecutions with bidbldmid.max.executions.
		_propData.add(new PropertyData("vdb.maximumParallelExecutions", "bidbldmid.max.executions"));
		
		Properties retval = super.getModeledProperties(root);

		retval.setProperty("webapp.bidbldmid.contextroot", super.getContextRootFromURI(retval.getProperty("webapp.bidbldmid.url")));
		return retval;
	}
	
	public List getPropertyData() {
	    return _propData;
	}
	public ConnectionAntProperties getConnectionAntProperties() {
		return _connectionAntProperties;
	}
}
