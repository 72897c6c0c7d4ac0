/*
 * Produces the DBMS host, port and authentication domain properties for a server root. It treats
 * the root as a ServerComponent, finds the source connection named like the server, and reads its
 * SERVER and PORT property default values and its domain name. Any missing piece raises an
 * MdException that is caught and logged. Properties already set stay in the result, so a missing
 * PORT returns a set with only the host.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Connection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.tools.webappconfig.tasks.ModeledPropertyInterface;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Sets the DBMS host, port and auth domain properties from the server's connection
 * of the same name.
 */
public class cladbsvrcModeledProperties implements ModeledPropertyInterface {
	private static final String DBMS_HOST_PROPERTY = "iomsrv.cladbsvrc.host";
	private static final String DBMS_PORT_PROPERTY = "iomsrv.cladbsvrc.port";
	private static final String DBMS_DOMAIN_PROPERTY = "iomsrv.cladbsvrc.authdomain";
	private static final String POSTGRES_HOST_PAROPERTYNAME = "SERVER";
	private static final String POSTGRES_PORT_PAROPERTYNAME = "PORT";
	
	public cladbsvrcModeledProperties() {
	}

	public Properties getModeledProperties(Root root) {
		Properties retval = new Properties();
		
		try {
			String serverName = root.getName();
			// The root must be a ServerComponent, because getConnectionNamed casts it; only
			// RemoteException and MdException are caught below.
			Connection connection = getConnectionNamed(root, serverName);
			if (connection == null) {
				String eMessage = "The connection, " + serverName + ", was not found.";
				Logger.log(0, null, eMessage);
				// This exception is caught by the handler in the same method, so a missing
				// connection returns an empty set.
				throw new MdException(eMessage);
			}
			
			// getPropertyNamed throws an MdException when the property is absent, so it is handled
			// like a missing connection.
			String host = getPropertyNamed(connection, POSTGRES_HOST_PAROPERTYNAME).getDefaultValue();
			retval.setProperty(DBMS_HOST_PROPERTY, host);
			Logger.log(2, null, "DBMS Host: " + host);

			String port = getPropertyNamed(connection, POSTGRES_PORT_PAROPERTYNAME).getDefaultValue();
			retval.setProperty(DBMS_PORT_PROPERTY, port);
			Logger.log(2, null, "DBMS Port: " + port);
			
			// Checking for null before getName avoids a NullPointerException, which the catch
			// blocks would not handle.
			if (connection.getDomain() == null) {
				throw new MdException("Authentication domain was not found.");
			}
			String domain = connection.getDomain().getName();
			retval.setProperty(DBMS_DOMAIN_PROPERTY, domain);
			Logger.log(2, null, "DBMS Auth Domain: " + domain);
		} catch (RemoteException e) {
			Logger.log(0, null,  e.getMessage());
		} catch (MdException e) {
			Logger.log(0, null,  e.getMessage());
		}	

		return retval;
	}
		
	/**
	 * Returns the first source connection whose name equals the given one, using case-sensitive
	 * comparison, or null when none matches.
	 */
	private Connection getConnectionNamed(Root owner, String name) 
									throws RemoteException, MdException {
		Connection retval = null;
		ServerComponent sc = (ServerComponent)owner;
		List connections = sc.getSourceConnections();
		Iterator it = connections.iterator();
		while (it.hasNext()) {
			Connection connection = (Connection)it.next();
			if (connection.getName().equals(name)) {
				retval = connection;
				break;
			}
		}
		
		return retval;
	}

	/**
	 * Returns the first property with the exact property name; throws MdException if none matches.
	 */
	private Property getPropertyNamed(Connection conn, String name) 
											throws RemoteException, MdException {
		Property retval = null;
		List properties = conn.getProperties();
		Iterator it = properties.iterator();
		while (it.hasNext()) {
			Property property = (Property)it.next();
			// Matching is case-sensitive, so a property named Server does not match SERVER.
			if (property.getPropertyName().equals(name)) {
				retval = property;
				break;
			}
		}
		if (retval == null) {
			throw new MdException("Property " + name + " was not found.");
		}
		
		return retval;
	}
}
