package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Properties;

/**
 * Base of the web applications whose "Connection URI" names their service path: unlike
 * WebappBaseModeledProperties, the url property holds that path ("/SASFoo"), which
 * getContextRootFromURI turns into the context root.
 */
public class VaBaseModeledProperties extends WebappBaseModeledProperties {

	public Properties getModeledProperties(Root root) {
		Properties retval = super.getModeledProperties(root);
		ConnectionAntProperties connectionAntProps = getConnectionAntProperties();
		if (connectionAntProps != null && connectionAntProps.getUrlName() != null
				&& retval.getProperty(connectionAntProps.getUrlName()) != null) {
			try {
				String service = getConnectionURI(root).getService();
				if (service != null) {
					retval.setProperty(connectionAntProps.getUrlName(), service);
				}
			}
			catch (RemoteException e) {
				Logger.log(0, null, e.getMessage());
			}
			catch (MdException e) {
				Logger.log(0, null, e.getMessage());
			}
		}
		return retval;
	}

	/** The path of the URI without its leading "/": "SASFoo" for "/SASFoo"; null for null. */
	public String getContextRootFromURI(String uri) {
		if (uri == null) {
			return null;
		}
		String path = uri;
		try {
			path = new URI(uri).getPath();
		}
		catch (URISyntaxException e) {
			// not a URI: take it as a path
		}
		return path.startsWith("/") ? path.substring(1) : path;
	}

	private TCPIPConnection getConnectionURI(Root root) throws RemoteException, MdException {
		Iterator components = ((SoftwareComponent) root).getDeployedComponents().iterator();
		while (components.hasNext()) {
			DeployedComponent component = (DeployedComponent) components.next();
			if (component.getName().equals("Registered SAS Application")) {
				Iterator connections = component.getSourceConnections().iterator();
				while (connections.hasNext()) {
					TCPIPConnection connection = (TCPIPConnection) connections.next();
					if (connection.getName().equals("Connection URI")) {
						return connection;
					}
				}
			}
		}
		return null;
	}
}
