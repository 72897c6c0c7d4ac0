package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.List;
import java.util.Properties;

/**
 * This is the vstatmidModeledProperties command class.
 */
public class vstatmidModeledProperties extends VaBaseModeledProperties {

    /**
     * Static and null until getModeledProperties runs; each call replaces it for all instances.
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
    		new ConnectionAntProperties("webapp.vstatmid.protocol","webapp.vstatmid.host","webapp.vstatmid.port","webapp.vstatmid.url");
    	
        // The connection properties are set first so that this call sees the vstatmid names; the
        // url read below comes from this result.
        Properties retval = super.getModeledProperties(root);

        // Add the contextroot to the list of retval parameters
        retval.setProperty("webapp.vstatmid.contextroot", super.getContextRootFromURI(retval.getProperty("webapp.vstatmid.url")));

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
