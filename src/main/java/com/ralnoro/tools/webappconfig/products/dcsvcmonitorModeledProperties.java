/*
 * Gives the base class the dcsvcmonitor connection property names and a one-entry property-data
 * list, then returns the base-class modeled properties without change.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class dcsvcmonitorModeledProperties extends WebappBaseModeledProperties {

    /**
     * Both static fields are shared by all instances. They stay null until getModeledProperties
     * first runs and are replaced on every call.
     */
    private static ConnectionAntProperties _connectionAntProperties = null;
    private static List _propData = null;; 

    public Properties getModeledProperties(Root root) {
    	_connectionAntProperties = new ConnectionAntProperties("midtier.dcsvcmonitor.protocol", "midtier.dcsvcmonitor.host", "midtier.dcsvcmonitor.port", "midtier.dcsvcmonitor.url");
    	_propData = new ArrayList();
    	// A new list holding this single pair is built on each call, so repeated calls do not pile
    	// up entries.
    	_propData.add(new PropertyData("sasds.engine.protocol", "webapp.dcsvcmonitor.engineserver.protocol"));
        // Runs after both fields are set, so any use of the getters during this call sees the new
        // values.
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
