package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.List;
import java.util.Properties;

/**
 * <b>rskwkgpmidModeledProperties</b> is a <code>ModeledProperties</code> class that
 * is used to collect specific modeled properties for the
 * rskwkgpmid product.
 */
public class rskwkgpmidModeledProperties extends VaBaseModeledProperties {
	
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
															"rskwkgpmid.protocol", 
															"rskwkgpmid.host", 
															"rskwkgpmid.port", 
															"rskwkgpmid.url");
		
		Properties retval = super.getModeledProperties(root);
		// _propData is never assigned, so getPropertyData returns null. The context root is
		// derived from the rskwkgpmid.url collected by the base call.
		retval.setProperty("rskwkgpmid.contextroot", super.getContextRootFromURI(retval.getProperty("rskwkgpmid.url")));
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
