/*
 * Gives the base class the dcmcommid connection property names and an empty property-data list,
 * then returns the base-class modeled properties without change.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class dcmcommidModeledProperties extends WebappBaseModeledProperties {

    /**
     * Both static fields are shared by all instances. They stay null until getModeledProperties
     * first runs and are replaced on every call.
     */
    private static ConnectionAntProperties _connectionAntProperties = null;
    private static List _propData = null;; 

    public Properties getModeledProperties(Root root) {
    	// Set before the base-class call, so any use of these getters during that call sees this
    	// call's values.
    	_connectionAntProperties = new ConnectionAntProperties("webapp.dcmcommid.protocol", "webapp.dcmcommid.host", "webapp.dcmcommid.port", "webapp.dcmcommid.url");
    	_propData = new ArrayList();
        Properties retval = super.getModeledProperties(root);
				
		return retval;
	}

    public List getPropertyData() {
        return _propData;
    }	
	public ConnectionAntProperties getConnectionAntProperties () {
		return _connectionAntProperties;
	}
}
