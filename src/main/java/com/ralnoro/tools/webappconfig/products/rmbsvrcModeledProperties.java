package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * <b>rmbsvrcModeledProperties</b> is a <code>ModeledProperties</code> class that
 * is used to collect specific modeled properties for the rmbsvrc product.
 */
public class rmbsvrcModeledProperties extends VaBaseModeledProperties {

	/**
	 * Never assigned in this class, so getConnectionAntProperties always returns null.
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
		// A fresh list on every call, so repeated calls never pile up duplicate entries. The field
		// is static, so all instances share the latest list.
		_propData = new ArrayList();
		
		// Maps rmb.indata.root to rmbsvrc.indata.root.dir. It is added before the base call, so
		// any getPropertyData call made during that call sees it.
		_propData.add(new PropertyData("rmb.indata.root", "rmbsvrc.indata.root.dir"));
		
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
