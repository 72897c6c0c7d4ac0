package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.List;
import java.util.Properties;

/**
 * This is the studiomidModeledProperties command class.
 */
public class studiomidModeledProperties extends VaBaseModeledProperties {

    /**
     * Static, so every instance shares this value; it stays null until getModeledProperties has
     * run once.
     */
    private static ConnectionAntProperties _connectionAntProperties = null;

    /**
     * Never assigned here, so getPropertyData always returns null for this product.
     */
    private static List _propData = null;

    public Properties getModeledProperties(Root root) {

    	//Set the ConnectionAntProperties object to various values. 
    	// ConnectionAntProperties is responsible for determining which Ant property the user set. It will then use that information to set the values.
    	_connectionAntProperties = 
    		new ConnectionAntProperties("webapp.studiomid.protocol","webapp.studiomid.host","webapp.studiomid.port","webapp.studiomid.url");
    	
        // The connection properties are replaced before the superclass call, so any use of them
        // during that call sees the studiomid property names.
        Properties retval = super.getModeledProperties(root);

        // Add the contextroot to the list of retval parameters
        retval.setProperty("webapp.studiomid.contextroot", super.getContextRootFromURI(retval.getProperty("webapp.studiomid.url")));

        return retval;

    }

    /**
     * Returns the list of the properties defined for this WAR file; null is returned if all the properties for the specific WAR file are on the list. 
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
