package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * <b>stressmidModeledProperties</b> is a <code>ModeledProperties</code> class that
 * is used to collect specific modeled properties for the
 * stressmid product.
 */
public class stressmidModeledProperties extends VaBaseModeledProperties {

	/**
	 * Names of the four connection properties. Built once when the class loads and shared by every
	 * instance.
	 */
	private static ConnectionAntProperties _connectionAntProperties = new ConnectionAntProperties(
															"stressmid.protocol",
															"stressmid.host",
															"stressmid.port",
															"stressmid.url");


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

		// Filled before the base call, so any getPropertyData call made during
		// super.getModeledProperties sees these three pairs.
		_propData.add(new PropertyData("cps.is_enabled", "stressmid.cps.is_enabled"));
		// The source name cps.shared.dir maps to stressmid.cps.dir; the two names differ.
		_propData.add(new PropertyData("cps.shared.dir", "stressmid.cps.dir"));
		_propData.add(new PropertyData("cps.url", "stressmid.cps.url"));

		Properties retval = super.getModeledProperties(root);
		// Derives the context root from the collected URL, so stressmid.url must already be in
		// retval when the base call returns.
		retval.setProperty("stressmid.contextroot", super.getContextRootFromURI(retval.getProperty("stressmid.url")));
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
