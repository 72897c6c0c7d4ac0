package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Collects modeled properties for policyengine: connection properties only, with no extra
 * PropertyData entries.
 */
public class policyengineModeledProperties extends WebappBaseModeledProperties {
	
	/**
	 * Static and null until getModeledProperties runs, so getConnectionAntProperties returns null
	 * before the first call.
	 */
	private static ConnectionAntProperties _connectionAntProperties = null;

	/**
	 * List of PropertyData values to collect for this product.
	 */
	private static List _propData = null;

	/**
	 * getModeledProperties returns a <code>Properties</code> collection
	 * that resides in the <b>root</b> <code>Root</code> collection of
	 * property values.  
	 * 
	 * @param root - Modeled properties resides here
	 * 
	 * @return     - Collection of properties having values
	 * identical to the values stored in <b>root</b>.  Derived properties
	 * are created from modeled properties and are returned in this collection. 
	 */
	@Override
	public Properties getModeledProperties(Root root) {
		// Set before the base call, so the connection names are in place while
		// super.getModeledProperties runs.
		_connectionAntProperties = new ConnectionAntProperties(
				"midtier.policyengine.protocol", 
				"midtier.policyengine.host", 
				"midtier.policyengine.port", 
				"midtier.policyengine.url");
		// An empty list; getPropertyData returns it rather than null once this method has run.
		_propData = new ArrayList();
		Properties retval = super.getModeledProperties(root);
		return retval;
	}
	
	/**
	 * getPropertyData gets the property values for this product.
	 * 
	 * @return - a <code>List</code> of <code>PropertyData</code> objects
	 * that have values for this product.
	 */
	@Override
	public List getPropertyData() { return _propData; }
	
	/**
	 * getConnectionAntProperties gets the connection properties for this product.
	 * 
	 * @return - a <code>ConnectionAntProperties</code> having
	 * connection properties names for this product.
	 */	
	@Override
	public ConnectionAntProperties getConnectionAntProperties() { return _connectionAntProperties; }

}
