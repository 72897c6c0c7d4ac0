/*
 * Reads a database server's host, port and authentication domain from the metadata of one of its
 * source connections. Unlike the other classes here, it does not extend
 * WebappBaseModeledProperties. getModeledProperties finds the connection by name, reads its SERVER
 * and PORT properties with getPropertyNamed, then reads the connection's domain. A failure at any
 * step is thrown as an MdException, then caught and logged, so the caller gets only the keys set
 * before that step.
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

public class ddcfdbsvrcModeledProperties implements ModeledPropertyInterface {
	private final static String DBMS_HOST_PROPERTY = "ddcfdbsvrc.host";
	private final static String DBMS_PORT_PROPERTY = "ddcfdbsvrc.port";
	private final static String DBMS_DOMAIN_PROPERTY = "ddcfdbsvrc.auth.domain";

	private static final String POSTGRES_HOST_PAROPERTYNAME = "SERVER";
	private static final String POSTGRES_PORT_PAROPERTYNAME = "PORT";

	public Properties getModeledProperties(Root root) {
		// Keys are added in the order host, port, domain. A later failure keeps the earlier keys,
		// so a missing domain still returns host and port.
		Properties retval = new Properties();
		try {
			String serverName = root.getName();
			Logger.log(2, null, "Server Name is " + serverName);           
			// The prefixed name is tried first and the bare server name second. For server Foo,
			// the lookups are "Connection: Foo" and then "Foo".
			Connection connection = getConnectionNamed(root, "Connection: " + serverName);
			if (connection == null) {
				connection = getConnectionNamed(root, serverName);
			}
			if (connection == null) {
				String eMessage = "Connection: " + serverName+", was not found.";
				Logger.log(0, null,eMessage);
				// Caught by the handler below, so this case ends with an empty Properties rather
				// than an exception for the caller.
				throw new MdException(eMessage);
			}
			Logger.log(2, null, "Connection is " + connection.getName());   

			// A connection with no SERVER or PORT property is handled like a missing connection.
			// A null default value makes setProperty throw too.
			Property hostProperty = getPropertyNamed(connection, POSTGRES_HOST_PAROPERTYNAME);
			if (hostProperty == null) {
				throw new MdException("Property " + POSTGRES_HOST_PAROPERTYNAME + " was not found.");
			}
			String host= hostProperty.getDefaultValue();
			retval.setProperty(DBMS_HOST_PROPERTY, host);
			Logger.log(2, null, "DBMS Host: " + host);
			   
			Property portProperty = getPropertyNamed(connection, POSTGRES_PORT_PAROPERTYNAME);
			if (portProperty == null) {
				throw new MdException("Property " + POSTGRES_PORT_PAROPERTYNAME + " was not found.");
			}
			String port= portProperty.getDefaultValue();
			retval.setProperty(DBMS_PORT_PROPERTY, port);
			Logger.log(2, null, "DBMS Port: " + port);

			if (connection.getDomain() == null) {
				throw new MdException("Authentication domain was not found.");
			}
			String domain = connection.getDomain().getName();
			retval.setProperty(DBMS_DOMAIN_PROPERTY, domain);
			Logger.log(2, null, "DBMS Auth Domain: " + domain);

		} catch (RemoteException e) {
			Logger.log(0, null,  e.getMessage() );
		} catch (MdException e) {
			Logger.log(0, null,  e.getMessage() );
		}
		return(retval);
	}

	/**
	 * 
	 * @param owner MetadataObject (ServerComponent)
	 * @param name String
	 * @return Connection
	 * @throws RemoteException
	 * @throws MdException
	 */
	private Connection getConnectionNamed(Root owner, String name)
			throws RemoteException, MdException {
		Connection retval = null;
		
		// The owner must be a ServerComponent. Any other root gives a ClassCastException, which
		// getModeledProperties does not catch.
		ServerComponent sc = (ServerComponent)owner;
		List connections = sc.getSourceConnections();
		Iterator it = connections.iterator();
		while(it.hasNext()) {
			Connection connection = (Connection)it.next();
			// Exact, case-sensitive match, and the first connection with the name wins. Null means
			// none matched.
			if (connection.getName().equals(name)) {
				retval = connection;
				break;
			}
		}
		return(retval);
	}
	
	/**
	 * 
	 * @param conn
	 * @param name
	 * @return Property
	 * @throws MdException
	 * @throws RemoteException
	 */
	private Property getPropertyNamed(Connection conn, String name)
			throws RemoteException , MdException {
		Property retval = null;

		// Same scan as getConnectionNamed, over the connection's properties by property name.
		// Returns the first exact match, or null.
		List properties = conn.getProperties();
		Iterator it = properties.iterator();
		while(it.hasNext()) {
			Property property = (Property)it.next();
			if (property.getPropertyName().equals(name)) {
				retval = property;
				break;
			}
		}
		return(retval);
	}
	
}
