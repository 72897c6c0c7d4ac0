package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The <b>sgmgModeledProperties</b> class collects specific
 * modeled properties for the sgmg product.
 */
public class sgmgModeledProperties extends VaBaseModeledProperties {
    /**
     * List of PropertyData values to collect for this product.
     */
    private static List _propData = null;
    
    /**
     * Built once when the class loads. The fourth name is sgmg.grid.contextroot where other
     * products pass a URL property, and no context root is derived in this class.
     */
    private static ConnectionAntProperties _connectionAntProperties = new ConnectionAntProperties(
            "sgmg.grid.protocol",
            "sgmg.grid.master.hostname",
            "sgmg.grid.port",
            "sgmg.grid.contextroot");
    
    /**
     * getModeledProperties returns a <code>Properties</code> collection
     * that resides in the <b>root</b> <code>Root</code> collection of
     * property values.
     *
     * @param root
     *        - Modeled properties resides here
     *
     * @return - Collection of properties having values
     *           identical to the values stored in <b>root</b>.  Derived properties
     *           are created from modeled properties and are returned in this collection.
     */
    @Override
    public Properties getModeledProperties(Root root) {
        // A fresh list on every call, so repeated calls never pile up duplicate entries. The field
        // is static, so all instances share the latest list.
        _propData = new ArrayList();
        // Maps sas.grid.master.hostnames, plural, to its sgmg counterpart, kept apart from the
        // single host name in the connection properties.
        _propData.add(new PropertyData("sas.grid.master.hostnames", "sgmg.grid.master.hostnames"));
        Properties retval = super.getModeledProperties(root);
        
        
        return retval;
    }

    /**
     * getPropertyData(...) gets the property values for this product.
     *
     * @return - a <code>List</code> of <code>PropertyData</code> objects
     *           that have values for this product.
     */
    @Override
    public List getPropertyData() {
        return _propData;
    }
    
    /**
    * getConnectionAntProperties gets the connection properties for this product.
    * 
    * @return - a <code>ConnectionAntProperties</code> having
    * connection properties names for this product.
    */    
	@Override
	public ConnectionAntProperties getConnectionAntProperties() { return _connectionAntProperties; }
}
