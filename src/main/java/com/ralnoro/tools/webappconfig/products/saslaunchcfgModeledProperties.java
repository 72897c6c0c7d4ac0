/*
 * Builds this product's modeled properties from the base class result plus one server port read
 * from the metadata repository. It first parses the root's text store to get a connection name,
 * then queries the repository for the TCPIPConnection with that name. When exactly one matches,
 * its port is stored under LAUNCHER_SERVER_PORT_PROPERTY. Any failure during the lookup is logged,
 * and the base properties are returned without the port.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.storage.editableproperties.PropertyMap;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.ObjectPropertiesUtil;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class saslaunchcfgModeledProperties extends VaBaseModeledProperties {

	/**
	 * Metadata type name, used both as the type argument of the subset query and as the element
	 * named in its XMLSelect path.
	 */
	private static final String TCPIP_CONNECTION_TYPE = "TCPIPConnection";
	/**
	 * Key under which the port found in the repository is added to the result.
	 */
	private static final String LAUNCHER_SERVER_PORT_PROPERTY = "saslaunchcfg.server.component.port";
	/**
	 * Key read from the text store to get the name of the connection to look up.
	 */
	private static final String TCPIP_CONNECTION_PROPERTY = "saslaunchcfg.tcpip.connection.name";
	/**
	 * List of PropertyData values to collect for this product.
	 */
	private static List _propData = null;

	private static ConnectionAntProperties _connectionAntProperties = null;

	/**
	 * getModeledProperties returns a <code>Properties</code> collection that
	 * resides in the <b>root</b> <code>Root</code> collection of property
	 * values.
	 * 
	 * @param root
	 *            - Modeled properties resides here
	 * 
	 * @return - Collection of properties having values identical to the values
	 *         stored in <b>root</b>. Derived properties are created from
	 *         modeled properties and are returned in this collection.
	 */
	@Override
	public Properties getModeledProperties(Root root) {
		// Base values are gathered first, so a port found below replaces any value the base class
		// set under the same key.
		Properties retval = super.getModeledProperties(root);
		String repository = null;
		String launcher_connection = null;
		String twelve_byte = null;

		// A null text store, or no entry for the key, leaves launcher_connection null.
		TextStore publicTextStore = ObjectPropertiesUtil.getTextStore(null,
				root, true);
		if (publicTextStore != null) {
			Logger.log(2, null, "Private Text Store: ");
			// createProperties returns null on any read or parse error, and the check below keeps
			// that from throwing here.
			Properties publicProps = createProperties(publicTextStore);
			if (publicProps != null) {
				launcher_connection = publicProps
						.getProperty(TCPIP_CONNECTION_PROPERTY);
			}
			Logger.log(2, null, TCPIP_CONNECTION_PROPERTY + ": "
					+ launcher_connection);
		}

		try {
			Logger.log(2, null, "Setting up connection to metadata repo.");
			// The repository ID is prefixed with "A0000001." to form the repository argument that
			// the subset query takes.
			repository = "A0000001." + root.getRepositoryID();
			Logger.log(2, null, "Repository:" + repository);

			MdFactory factory = root.getObjectStore().getFactory();
			Logger.log(2, null, "Factory set.");
			MdObjectStore store = (MdObjectStore) root.getObjectStore();
			Logger.log(2, null, "Store set.");
			Logger.log(2, null, "Retrieve port.");
			// A null return means no single match was found, and the port property is then left as
			// the base class set it.
			String TCPIP_Port = getTCPIPServerPort(factory, store, repository,
					root, launcher_connection);
			if (TCPIP_Port != null) {
				retval.setProperty(LAUNCHER_SERVER_PORT_PROPERTY, TCPIP_Port);
			}
		}

		catch (RemoteException e) {
			Logger.log(0, null, "RemoteException encountered"
					+ " - Using textstore values");
			e.printStackTrace();
		}

		catch (MdException e) {
			Logger.log(0, null, "MdException encountered"
					+ " - Using textstore values");
			e.printStackTrace();
		}

		catch (Throwable t) {
			Logger.log(0, null, "Throwable encountered"
					+ " - Using textstore values");
			t.printStackTrace();
		}

		return retval;
	}

	/**
	 * getPropertyData gets the property values for this product.
	 * 
	 * @return - a <code>List</code> of <code>PropertyData</code> objects
	 *         that have values for this product.
	 */
	@Override
	public List getPropertyData() {
		return _propData;
	}

	/**
	 * getConnectionAntProperties gets the connection properties for this
	 * product.
	 * 
	 * @return - a <code>ConnectionAntProperties</code> having connection
	 *         properties names for this product.
	 */
	@Override
	public ConnectionAntProperties getConnectionAntProperties() {
		return _connectionAntProperties;
	}

	/**
	 * Returns the port, as text, of the TCPIPConnection whose Name attribute equals
	 * launcher_server, or null unless exactly one object matches. For example, a single match with
	 * port 8080 gives "8080". Exceptions from the query pass to the caller.
	 */
	public static String getTCPIPServerPort(MdFactory factory,
			MdObjectStore store, String repository, Root root,
			String launcher_server) throws RemoteException, MdException {
		Logger.log(2, null, "ENTER getTCPIPServerPort.");
		String serverPort = null;
		// Flag value passed unchanged to getMetadataObjectsSubset.
		int my_flags = 385;
		// For launcher_server "Launcher" this builds <XMLSelect
		// search="TCPIPConnection[@Name='Launcher']" />.
		String search_string = "<XMLSelect search=\"" 
			+ TCPIP_CONNECTION_TYPE + "[@Name='" + launcher_server + "']" 
			+ "\" />";
		Logger.log(2, null, "Search string is: " + search_string + " for type: " + TCPIP_CONNECTION_TYPE);

		List<TCPIPConnection> list = factory.getOMIUtil()
				.getMetadataObjectsSubset(store, repository, 
						TCPIP_CONNECTION_TYPE, my_flags, search_string);
		// Zero matches and several matches are both treated as not found, so an ambiguous name
		// never picks an arbitrary connection.
		if (list != null && list.size() == 1) {
			TCPIPConnection connection = list.get(0);
			serverPort = String.valueOf(connection.getPort());
			Logger.log(2, null, "For Connection " + connection.getName()
					+ " using port: " + serverPort);

		} else {
			Logger.log(2, null, "No single TCPIP connection found for " + launcher_server 
					+ " identifer. Using textstore values");
		}
		Logger.log(2, null, "EXIT getTCPIPServerPort.");
		return serverPort;
	}
	
	/**
	 * Parses the text store's stored text as property lines into a new Properties. If reading or
	 * parsing throws, it logs the error and returns null.
	 */
	private Properties createProperties(TextStore textStore) {
		Properties props = new Properties();
		try {
			String storedTextAttribute = textStore.getStoredText();
			StringReader reader = new StringReader(storedTextAttribute);
			PropertyMap myProperties = new PropertyMap();
			myProperties.load(reader);
			// Each entry is copied from the PropertyMap into a plain Properties so the caller can
			// use getProperty, and each name=value pair is logged at level 3.
			Iterator iterator = myProperties.getPropertyIterator();
			while (iterator.hasNext()) {
				String propName = (String) iterator.next();
				String propValue = myProperties.getProperty(propName);
				Logger.log(3, null, propName + "=" + propValue);
				props.put(propName, propValue);
			}
		} catch (Exception e) {
			Logger.log(0, null, "Error retrieving text from TextStore: " + e.getMessage());
			Logger.log(0, null, " TextStore: " + textStore);
			return null;
		}
		return props;
	}

}
