package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A base class for retrieving modeled properties that lie specifically in the SAS Application
 * Configuration property set of an SAS Application definition. Retrieving of other property
 * sets is not implemented generically.
 * <p>
 * To use the derived classes:
 * <ul>
 * <li>Define desired application configuration property mappings in getPropertyData().
 * <li>If you want a connection to be configured, define the Ant property names used for
 * data replacement in getConnectionAntProperties().
 * <li>If the application wants to have the protocol, host, port information from the
 * connection associated with its registered application to be combined and stored as a URL in
 * the Ant view, specify the name of the URL Ant property in getConnectionAntProperties(). A URL
 * is assembled using the connection information and stored in the property connectionAntProperties.getUrlName()
 * in the scripting view. The format of the URL will be protocol://host:port/. 
 * </ul>
 */
public class WebappBaseModeledProperties implements ModeledPropertyInterface {

	/**
	 * The derived class must return a List of PropertyData objects for application configuration
	 * properties that will be retrieved and returned in the set's Ant property. Return null if
	 * no properties are needed.
	 * 
	 * @return List PropertyData information
	 */
	public List getPropertyData() {
		return null;
	}
	
	/**
	 * The derived class is to return a ConnectionAntProperties object representing the
	 * application properties that will be assigned from the associated connection of its registered
	 * application. Return null if no connection properties are needed.
	 * 
	 * @return Ant properties for the connection
	 */
	public ConnectionAntProperties getConnectionAntProperties() {
		return null;
	}

	public Properties getModeledProperties(Root root) {
		// Initialize
		Properties retval = new Properties();
		
		// Grab the modeled properties that lay in Application Configuration unless no properties are needed
		try {
			// A null list skips the property set lookup entirely, but the connection block below
			// still runs on its own.
			List propDataList = getPropertyData();
			if (propDataList != null) {
				// If the set is missing, no application configuration keys are added and the
				// method goes on to the connection values.
				PropertySet appConfig = getPropertySetNamed(root, "Application Configuration");
				if (appConfig != null) {
					List omrProps = appConfig.getSetProperties();
					// Iterate through the properties
					Iterator omrIt = omrProps.iterator();
					while (omrIt.hasNext()) {
						Property omrProp = (Property) omrIt.next();
						// Iterate through the expected properties until a match is located
						Iterator propDataIt = propDataList.iterator();
						// Each metadata property is compared with every PropertyData entry, and
						// only the first entry with the same OMR name is used. Later entries that
						// share that name are never assigned.
						while (propDataIt.hasNext()) {
							PropertyData propData = (PropertyData) propDataIt.next();
							// If the ones match up then save the metadata value using the Ant key
							if (omrProp.getName().equals(propData.getOmrPropertyName())) {
								// The property's default value is what gets stored. If two
								// metadata properties share one name, the later one overwrites the
								// earlier one under the same Ant key.
								retval.setProperty(propData.getAntPropertyName(), omrProp.getDefaultValue());
								break;
							}
						}
					}
				}
			}
			
			// Grab the protocol, host, and port if connections are needed
			ConnectionAntProperties connectionAntProps = getConnectionAntProperties();
			if (connectionAntProps != null) {
				// Find if there are one or more specific connections to use
				DeployedComponent deployedComponent = getDeployedComponentNamed(root, "Registered SAS Application");
				if (deployedComponent != null) {
					// Only a source connection named exactly "Connection URI" is used. If it is
					// absent, none of the protocol, host, port or URL keys are set.
					TCPIPConnection sourceConnection = getSourceConnectionNamed(deployedComponent, "Connection URI");
					if (sourceConnection != null) {
						// Update protocol, host, and port location properties in Ant
						String protocolName = connectionAntProps.getProtocolName();
						String protocol = sourceConnection.getCommunicationProtocol();
						if (protocolName != null) {
							retval.setProperty(protocolName, protocol);
						}
						String hostName = connectionAntProps.getHostName();
						String host = sourceConnection.getHostName();
						if (hostName != null) {
							retval.setProperty(hostName, host);
						}
						String portName = connectionAntProps.getPortName();
						// The port is turned into its decimal text form, so port 8080 becomes
						// "8080" and is reused in the URL below.
						String port = "" + sourceConnection.getPort();
						if (portName != null) {
							retval.setProperty(portName, port);
						}
						String urlName = connectionAntProps.getUrlName();
						String url = protocol + "://" + host + ":" + port + "/";
						if (urlName != null) {
							retval.setProperty(urlName, url);
						}
					}
				}
			}
		}
		catch (RemoteException e) {
			// A remote or metadata failure is only logged. Whatever properties were already set
			// stay in the result, so callers can get a partial set.
			Logger.log(0, null, e.getMessage());
		}
		catch (MdException e) {
			Logger.log(0, null, e.getMessage());
		}
		
		// Return the results
		return retval;
	}
	
	private PropertySet getPropertySetNamed(Root owner, String name) throws RemoteException, MdException {
		// Initialize
		PropertySet retval = null;
		
		// Loop through the property sets
		List propSets = owner.getPropertySets();
		Iterator it = propSets.iterator();
		while (it.hasNext()) {
			// If a match then return the property set
			PropertySet propSet = (PropertySet) it.next();
			// The first property set whose name matches exactly is returned. A set with a null
			// name would throw here.
			if (propSet.getName().equals(name)) {
				retval = propSet;
				break;
			}
		}
		
		// Return the results
		return retval;
	}
	
	private DeployedComponent getDeployedComponentNamed(Root owner, String name) throws RemoteException, MdException {
		// Initialize
		DeployedComponent retval = null;
		
		// Loop through the deployed components
		SoftwareComponent sc = (SoftwareComponent) owner;
		List deployedComponents = sc.getDeployedComponents();
		Iterator it = deployedComponents.iterator();
		while (it.hasNext()) {
			// If a match then return the deployed component
			DeployedComponent deployedComponent = (DeployedComponent) it.next();
			if (deployedComponent.getName().equals(name)) {
				retval = deployedComponent;
				break;
			}
		}
		
		// Return the results
		return retval;
	}
	
	private TCPIPConnection getSourceConnectionNamed(DeployedComponent owner, String name) throws RemoteException, MdException {
		// Initialize
		TCPIPConnection retval = null;
		
		// Loop through the source connections
		List sourceConnections = owner.getSourceConnections();
		Iterator it = sourceConnections.iterator();
		while (it.hasNext()) {
			// If a match then return the source connection
			TCPIPConnection sourceConnection = (TCPIPConnection) it.next();
			if (sourceConnection.getName().equals(name)) {
				retval = sourceConnection;
				break;
			}
		}
		
		// Return the results
		return retval;
	}
	
}
