package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This is the txtansvcModeledProperties command class.
 */
public class txtansvcModeledProperties extends WebappBaseModeledProperties {

    /**
     * Static and null until getModeledProperties runs; each call replaces it for all instances.
     */
    private static ConnectionAntProperties _connectionAntProperties = null;

    private static List _propData = null;

    public Properties getModeledProperties(Root root) {

    	//Set the ConnectionAntProperties object to various values. 
    	// ConnectionAntProperties is responsible for determining which Ant property the user set. It will then use that information to set the values.
    	_connectionAntProperties = 
    		new ConnectionAntProperties("webapp.txtansvc.protocol","webapp.txtansvc.host","webapp.txtansvc.port","webapp.txtansvc.url");
    	
    	// Reset to an empty list before the superclass call, so data from an earlier run is never
    	// returned.
    	_propData = new ArrayList();

        // No contextroot property is derived for this product.
        Properties retval = super.getModeledProperties(root);

        return (retval);
    }

    /**
     * Returns the list of the properties defined for this WAR file; an empty list is returned if all the 
     * properties for the specific WAR file are on the list, the list of Property Names are 
     * returned if np properties exist etc. 
     */
    public List getPropertyData() {
        return (_propData);
    }

    /**
     * Returns the list of the ant properties.
     */
    public ConnectionAntProperties getConnectionAntProperties() {
        return (_connectionAntProperties);
    }
   

}
