package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Collects the rskwkgpsvrc user data directory and applications directory.
 */
public class rskwkgpsvrcModeledProperties extends WebappBaseModeledProperties {

	private static final String ROOT_DIR = "root.dir";
	private static final String USER_DIR = "rskwkgpsvrc.user.data.dir";
	private static final String ROOT_APPLICATIONS_DIR = "root.applications.dir";
	private static final String RSKWKGPSVRC_APPLICATIONS_DIR = "rskwkgpsvrc.applications.dir";
	/**
	 * List of PropertyData values to collect for this product.
	 */
	private static final List _propData;
	
	static {
		// Built once in the static initializer, so the same two pairs are shared by all instances
		// and are never rebuilt.
		_propData = new ArrayList();

		_propData.add(new PropertyData(ROOT_DIR, USER_DIR));
		_propData.add(new PropertyData(ROOT_APPLICATIONS_DIR, RSKWKGPSVRC_APPLICATIONS_DIR));
	}
	
	/**
	 * getPropertyData gets the property values for this product.
	 * 
	 * @return - a <code>List</code> of <code>PropertyData</code> objects
	 * that have values for this product.
	 */
	@Override
	public List getPropertyData() { 
		return _propData; 
	}
	
	/**
	 * Collects the modeled properties and logs the values of the
	 * "rskwkgpsvrc.user.data.dir" and "rskwkgpsvrc.applications.dir"
	 * properties.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public Properties getModeledProperties(Root root) {
		Properties returnProperties = super.getModeledProperties(root);
		
		String userDataDir = returnProperties.getProperty(USER_DIR);
		// Logs the value even when it is null; getProperty returns null for a missing key.
		Logger.log(2, null, "Root Directory: \""+userDataDir+"\"");
		
		String applicationsDir = returnProperties.getProperty(RSKWKGPSVRC_APPLICATIONS_DIR);
		Logger.log(2, null, "Root Applications Directory: \""+applicationsDir+"\"");
		return returnProperties;
	}
}
