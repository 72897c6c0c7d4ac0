package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Collects the names of the sagesrvc uploaded library and libref.
 */
public class sagesrvcModeledProperties extends WebappBaseModeledProperties {
	
	/**
	 * Never assigned in this class, so getConnectionAntProperties always returns null.
	 */
	private static ConnectionAntProperties _connectionAntProperties =  null;

	/**
	 * List of PropertyData values to collect for this product.
	 */
	private static List _propData =  null;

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
		// A fresh list on every call, so repeated calls never pile up duplicate entries. Filled
		// before the base call, so any getPropertyData call during it sees these pairs.
		_propData = new ArrayList();
		
		_propData.add(new PropertyData("vae.Uploaded.library.name", "server.sagesrvc.uploaded.library.name"));
		_propData.add(new PropertyData("vae.Uploaded.libref.name", "server.sagesrvc.uploaded.libref.name"));
		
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
