package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

/**
 * The Class BIDashmidProperties implements the {@link ModeledPropertyInterface} that provides
 * specific functionality for retrieving the key information.
 */
public class BIDashmidProperties implements ModeledPropertyInterface {

	/** The properties that are provided by this ModeledPropertyInterface example */
	Properties props = new Properties();

	/**
	 * Retrieves the properties for this example.
	 */
	@Override
	public Properties getModeledProperties(Root root) {

		// The cast requires root to be a SoftwareComponent; any other Root fails here with a
		// ClassCastException that is not caught.
		SoftwareComponent myComponent = (SoftwareComponent) root;

		// Both helpers write into the same props field, so every call adds to, or overwrites, the
		// values left by earlier calls on this instance.
		getBIDProps(myComponent);
		getEventGenProps(myComponent);

		// This is the instance's own Properties object, so later calls keep changing what callers
		// already hold.
		return props;
	}

	/**
	 * Gets the properties required for the BI Dashboard and Mid-Tier.
	 *
	 * @param myComponent the my component
	 */
	private void getBIDProps(SoftwareComponent myComponent) {

		// *********************************
		// Get App Server information
		// *********************************
		try {

			// put the software component name as a webapp config property
			props.put("webapp.bidashmid.software.component.name",
					myComponent.getName());

			DeployedComponent deployedComponent = null;
			AssociationList listDeployedComponents = myComponent
					.getDeployedComponents();

			// Every deployed component named "Registered SAS Application" with a TCP/IP first
			// connection overwrites the same keys, so the last match in the list wins.
			if (listDeployedComponents != null && listDeployedComponents.size() > 0) {

				for (int i = 0; i < listDeployedComponents.size(); i++) {

					deployedComponent = (DeployedComponent) listDeployedComponents
							.get(i);

					if ("Registered SAS Application".equals(deployedComponent
							.getName())) {

						Object element = null;
						AssociationList listElements = deployedComponent
								.getSourceConnections();

						if (listElements != null && listElements.size() > 0) {

							// only the first source connection is examined
							element = listElements.get(0);

							if (element instanceof TCPIPConnection) {

								// The context root drops the first character of the service, so
								// "/Dashboard" becomes "Dashboard". An empty service makes
								// substring throw StringIndexOutOfBoundsException, which neither
								// catch block handles.
								TCPIPConnection connection = (TCPIPConnection) element;

								// get connections
								props.put("midtier.bidashmid.protocol", connection
										.getCommunicationProtocol());
								props.put("midtier.bidashmid.host", connection
										.getHostName());
								props.put("midtier.bidashmid.port",
										Integer.toString(connection.getPort()));
								props.put("midtier.bidashmid.url",
										connection.getCommunicationProtocol() + "://"
												+ connection.getHostName() + ":"
												+ connection.getPort() + "/");

								// get contextroot
								props.put("webapp.bidashmid.contextroot",
										connection.getService().substring(1));

							}
						}

					}
				}

			}

		} catch (RemoteException e) {
			// Errors are logged and then passed on to the caller as an unchecked exception.
			Logger.log(0, null, "EXCEPTION Occured : " + e.getMessage());
			throw new IllegalStateException("Unable to read BI Dashboard properties", e);
		} catch (MdException e) {
			Logger.log(0, null, "EXCEPTION Occured : " + e.getMessage());
			throw new IllegalStateException("Unable to read BI Dashboard properties", e);
		}
	}

	/**
	 * Gets the properties that are required for the creation of the Event
	 * Generator application
	 *
	 * @param myComponent the my component
	 */
	private void getEventGenProps(SoftwareComponent myComponent) {

		// find the event generation component
		// based on the BI Dashboard component name
		String eventGeneratorSoftwareComponentName = null;

		try {

			// The companion component is found by name, so "Dash" looks up "Dash - Event
			// Generator". The same suffix must be used wherever that component is registered.
			eventGeneratorSoftwareComponentName = myComponent.getName()
					+ " - Event Generator";
			MdStore mdObjectStore = myComponent.getObjectStore();
			String repositoryId = myComponent.getRepositoryID();
			String objectType = "SoftwareComponent";
			// The name goes verbatim between single quotes in the search expression, for example
			// @Name='Dash - Event Generator', or between double quotes when it contains an apostrophe.
			String quote = eventGeneratorSoftwareComponentName.indexOf('\'') >= 0 ? "&quot;" : "'";
			String xmlSelect = "<XMLSELECT Search=\"@Name=" + quote
					+ eventGeneratorSoftwareComponentName + quote + "\"/>";

			List list = findMetadataObjects(mdObjectStore, repositoryId, objectType,
					xmlSelect);
			if (list != null && list.size() > 0) {

				SoftwareComponent swComponent = null;
				// Only the first search result is used, even if several components share the name.
				swComponent = (SoftwareComponent) list.get(0);

				DeployedComponent deployedComponent = null;
				AssociationList listDeployedComponents = null;

				listDeployedComponents = swComponent.getDeployedComponents();

				if (listDeployedComponents != null && listDeployedComponents.size() > 0) {

					for (int i = 0; i < listDeployedComponents.size(); i++) {

						deployedComponent = (DeployedComponent) listDeployedComponents
								.get(i);

						if ("Registered SAS Application".equals(deployedComponent
								.getName())) {

							Object element = null;
							AssociationList listElements = deployedComponent
									.getSourceConnections();

							if (listElements != null && listElements.size() > 0) {

								// only the first source connection is examined
								element = listElements.get(0);

								if (element instanceof TCPIPConnection) {

									TCPIPConnection myTCPIPConnection = (TCPIPConnection) element;

									// get contextroot
									props
											.put(
													"webapp.bidashmid.event_gen.contextroot",
													myTCPIPConnection.getService()
															.substring(1));

								}

							}

						}

					}

				}

			}

		} catch (RemoteException e) {
			Logger.log(0, null, "EXCEPTION Occured : " + e.getMessage());
		} catch (MdException e) {
			Logger.log(0, null, "EXCEPTION Occured : " + e.getMessage());
		}

	}

	/**
	 * Find metadata objects.
	 *
	 * @param mdObjectStore the md object store
	 * @param repositoryId the repository id
	 * @param objectType the object type
	 * @param xmlSelect the xml select
	 * @return the list
	 * @throws MdException the md exception
	 * @throws RemoteException the remote exception
	 */
	public static List findMetadataObjects(MdStore mdObjectStore, String repositoryId,
			String objectType, String xmlSelect) throws MdException, RemoteException {

		// A new factory is made for each lookup. It is disposed once the query completes,
		// whether or not it succeeds.
		MdFactory mdFactory = new MdFactoryImpl();
		MdOMIUtil mdOMIUtil;

		try {
			mdOMIUtil = mdFactory.getOMIUtil();

			List objectList = mdOMIUtil.getMetadataObjectsSubset(mdObjectStore,
					repositoryId, objectType, 384, xmlSelect);

			return objectList;
		} finally {
			mdFactory.dispose();
		}

	}

}
