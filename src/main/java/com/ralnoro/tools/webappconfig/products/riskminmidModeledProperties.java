package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Collects riskminmid properties, then looks up the riskminmid.server connection in metadata to
 * derive a second context root.
 */
public class riskminmidModeledProperties extends VaBaseModeledProperties {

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
		// Both fields are set before the base call, so they are in place while
		// super.getModeledProperties runs.
		_connectionAntProperties = new ConnectionAntProperties(
				"riskminmid.protocol", "riskminmid.host", "riskminmid.port",
				"riskminmid.url");
		_propData = new ArrayList();
		Properties retval = super.getModeledProperties(root);
		retval.setProperty("riskminmid.contextroot", super
				.getContextRootFromURI(retval.getProperty("riskminmid.url")));

		// Any failure in the metadata lookup is logged and swallowed. retval then keeps only the
		// values already collected, without riskminmid.server.contextroot.
		try {
			// The repository ID is prefixed with "A0000001." to form the name passed to the
			// metadata query.
			String repository = "A0000001." + root.getRepositoryID();
			MdFactory factory = root.getObjectStore().getFactory();
			MdObjectStore store = (MdObjectStore) root.getObjectStore();

			String riskminmidServerURL = getRiskminmidServerContext(factory, store,
					repository);
			// Null when the query finds no match or more than one, and the property is then left
			// unset.
			if (riskminmidServerURL != null) {
				retval.setProperty("riskminmid.server.contextroot", super
						.getContextRootFromURI(riskminmidServerURL));
			}
		} catch (RemoteException e) {
			Logger.log(0, null,"RemoteException encountered - Using textstore values");
			e.printStackTrace();
		} catch (MdException e) {
			Logger.log(0, null,"MdException encountered - Using textstore values");
			e.printStackTrace();
		} catch (Throwable t){
			Logger.log(0, null, "Throwable encountered - Using textstore values");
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
	 * Returns the Service of the only TCPIPConnection whose source component has ClassIdentifier
	 * riskminmid.server, or null when zero or several match.
	 */
	public static String getRiskminmidServerContext(MdFactory factory,
			MdObjectStore store, String repository) throws RemoteException,
			MdException {
		String serverService = null;
		int my_flags = 385;

		
		String filter = "<XMLSelect search=\"" 
				+ "TCPIPConnection[Source/DeployedComponent/DescriptiveComponent/SoftwareComponent[@ClassIdentifier='"
				+ "riskminmid.server" + "']]\" />";

		Logger.log(2, null, "Filter was: " + filter
				+ " for type: " + "TCPIPConnection");

		List<TCPIPConnection> list = factory.getOMIUtil()
				.getMetadataObjectsSubset(store, repository, "TCPIPConnection",
						my_flags, filter);
		// Exactly one match is required; an ambiguous result is treated the same as no result.
		if (list != null && list.size() == 1) {
			TCPIPConnection connection = list.get(0);
			// A null Service is kept as a null reference, so the property is left unset.
			serverService = connection.getService() == null ? null : String.valueOf(connection.getService());
			Logger.log(2, null, "For Connection " + connection.getName() +
					" using service: " + serverService);
		} else {
			Logger.log(2, null, "No connection found for " + 
					"SASIRMServer" + " identifer. Using textstore values");
		}
		return serverService;
	}
}
