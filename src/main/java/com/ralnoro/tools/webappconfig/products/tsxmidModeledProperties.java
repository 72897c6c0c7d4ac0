package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This is the tsxmidModeledProperties class.
 */
public class tsxmidModeledProperties extends VaBaseModeledProperties {
    /**
     * Protocol property
     */
    private static final String _PROTOCOL_PROPERTY = "webapp.tsxmid.protocol";

    /**
     * Host property
     */
    private static final String _HOST_PROPERTY = "webapp.tsxmid.host";

    /**
     * Port property
     */
    private static final String _PORT_PROPERTY = "webapp.tsxmid.port";

    /**
     * URL property
     */
    private static final String _URL_PROPERTY = "webapp.tsxmid.url";
    
    /**
     * ConnectionAntProperties
     */
    private static ConnectionAntProperties _connectionAntProperties =
        new ConnectionAntProperties(_PROTOCOL_PROPERTY, _HOST_PROPERTY, _PORT_PROPERTY, _URL_PROPERTY);

    /**
     * List of properties defined for this WAR file.
     */
    private static List _propData = null;

    /**
     * Default constructor.
     */
    public tsxmidModeledProperties() {
    }

    /**
     * Gets the ModeledProperties.
     * @param root the registry root
     * @return ModeledProperties
     */
    public Properties getModeledProperties(Root root) {
        // A fresh empty list is made on each call; being static, it replaces the list that every
        // instance returns.
        _propData = new ArrayList();
        // The contextroot step below reads the url property from this result; if the url is
        // absent, what reaches getContextRootFromURI is null.
        Properties retval = super.getModeledProperties(root);

        // Add the contextroot to the list of retval parameters
        retval.setProperty("webapp.tsxmid.contextroot",
            super.getContextRootFromURI(retval.getProperty("webapp.tsxmid.url")));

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
        // Built once in a static initializer, so it is available before getModeledProperties is
        // called, unlike the other products.
        return (_connectionAntProperties);
    }
   
}
