/*
 * Builds the modeled connection properties for a plugin whose key prefix is read at run time. It
 * loads the root's private text store into Properties and takes its 12byte entry as the prefix. It
 * then points the shared connection-key holder at prefix.protocol, .host, .port and .url, lets the
 * superclass fill these in, and adds prefix.contextroot derived from the url. Both fields are
 * static and shared by all instances. getPropertyData returns null because _propData is never
 * assigned here.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.storage.editableproperties.PropertyMap;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.ObjectPropertiesUtil;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class TemplateWebappModeledProperties extends VaBaseModeledProperties {

	private static List _propData = null;
	private static ConnectionAntProperties _connectionAntProperties = null;

	public Properties getModeledProperties(Root root) {
		/*
		 * Use the private conf text store to get the plugin name for the
		 * metadata prefixes in the VA base modeled properties.
		 */

		String twelvebyte = null;
		TextStore privateConf = ObjectPropertiesUtil.getTextStore(null, root, false);
		if (privateConf != null) {
			Logger.log(2, null, "Private Text Store: ");
			Properties privateProps = createProperties(privateConf);
			// createProperties returns null on a read failure. A missing store or key leaves
			// twelvebyte null, and string concatenation then yields keys beginning with null.
			if (privateProps != null)
				twelvebyte = privateProps.getProperty("12byte");
			Logger.log(2, null, "12byte name: " + twelvebyte);
		}
		/*
		 * All how-ever many plugins should have a protocol, host, port and url.
		 */
		_connectionAntProperties = new ConnectionAntProperties(twelvebyte
				+ ".protocol", twelvebyte + ".host", twelvebyte + ".port",
				twelvebyte + ".url");

		// The connection keys are assigned before this call, so getConnectionAntProperties already
		// returns them while the superclass runs.
		Properties retval = super.getModeledProperties(root);

		String contextRoot = super.getContextRootFromURI(retval
				.getProperty(twelvebyte + ".url"));
		// Only a non-null context root is stored, because Properties rejects null values.
		if (contextRoot != null)
			retval.put(twelvebyte + ".contextroot", contextRoot);

		Logger.log(2, null, "protocol: "
				+ retval.getProperty(twelvebyte + ".protocol"));
		Logger.log(2, null, "host: "
				+ retval.getProperty(twelvebyte + ".host"));
		Logger.log(2, null, "port: "
				+ retval.getProperty(twelvebyte + ".port"));
		Logger.log(2, null, "url: "
				+ retval.getProperty(twelvebyte + ".url"));
		Logger.log(2, null, "contextroot: "
				+ retval.getProperty(twelvebyte + ".contextroot"));

		return retval;
	}

	public List getPropertyData() {
		return _propData;
	}

	public ConnectionAntProperties getConnectionAntProperties() {
		return _connectionAntProperties;
	}

	/**
	 * Take stored text representing properties and place into a java
	 * properties.
	 * 
	 * @param textStore
	 * @return The created java Properties.
	 */
	private Properties createProperties(TextStore textStore) {
		// Copies each entry that PropertyMap parses from the stored text into a new Properties. On
		// any exception it logs the error and the store, and returns null.
		Properties props = new Properties();

		try {
			String storedTextAttribute = textStore.getStoredText();

			StringReader reader = new StringReader(storedTextAttribute);
			PropertyMap myProperties = new PropertyMap();
			myProperties.load(reader);

			Iterator iterator = myProperties.getPropertyIterator();

			while (iterator.hasNext()) {
				String propName = (String) iterator.next();
				String propValue = myProperties.getProperty(propName);

				Logger.log(3, null, propName
						+ "=" + propValue);

				props.put(propName, propValue);
			}
		} catch (Exception e) {
			Logger.log(0, null,
					"Error retrieving text from TextStore: " + e.getMessage());
			Logger.log(0, null, " TextStore: "
					+ textStore);
			props = null;
		}

		return props;
	}

}
