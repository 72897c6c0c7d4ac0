/*
 * Reads a server's DBMS settings from one of its source connections, which is found by exact name.
 * The lookup tries the "Connection: " prefixed server name first and falls back to the bare server
 * name. The SERVER and PORT properties' default values give the host and port, and the
 * connection's domain name gives the authentication domain. Remote and metadata failures are
 * logged instead of thrown, so a call that hits one returns only the values stored before the
 * failure.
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
 * The invtoptdsvrcModeledProperties class gets the DBMS property values
 * (host, port and authentication domain) from the server's connection,
 * using the Postgres connection property names.
 */
public class invtoptdsvrcModeledProperties implements ModeledPropertyInterface {

  private static final String DBMS_HOST_PROPERTY = "invtoptdsvrc.host";
  private static final String DBMS_PORT_PROPERTY = "invtoptdsvrc.port";
  private static final String DBMS_DOMAIN_PROPERTY = "invtoptdsvrc.auth.domain";
  private static final String POSTGRES_HOST_PAROPERTYNAME = "SERVER";
  private static final String POSTGRES_PORT_PAROPERTYNAME = "PORT";

  public Properties getModeledProperties(Root root) {
    Properties retval = new Properties();
    try {
      String serverName = root.getName();
      Logger.log(2, null, "Server Name is " + serverName);
      // For example, for server Srv1 it first looks for "Connection: Srv1" and, only if that is
      // absent, for "Srv1".
      Connection connection = getConnectionNamed(root, "Connection: " + serverName);
      if (connection == null)
        connection = getConnectionNamed(root, serverName);

      if (connection == null)
      {
        String eMessage = "Connection: " + serverName + ", was not found.";
        Logger.log(0, null, eMessage);
        // Thrown only to reach the MdException handler below, which logs the message and returns
        // the still empty result.
        throw new MdException(eMessage);
      }

      Logger.log(2, null, "Connection is " + connection.getName());
      Property hostProperty = getPropertyNamed(connection, POSTGRES_HOST_PAROPERTYNAME);
      if (hostProperty == null)
        throw new MdException("Property " + POSTGRES_HOST_PAROPERTYNAME + ", was not found.");
      // The host is stored before the port is looked up, so a missing PORT property leaves a
      // result that holds only the host.
      String host = hostProperty.getDefaultValue();
      retval.setProperty(DBMS_HOST_PROPERTY, host);
      Logger.log(2, null, "DBMS Host: " + host);
      Property portProperty = getPropertyNamed(connection, POSTGRES_PORT_PAROPERTYNAME);
      if (portProperty == null)
        throw new MdException("Property " + POSTGRES_PORT_PAROPERTYNAME + ", was not found.");
      String port = portProperty.getDefaultValue();
      retval.setProperty(DBMS_PORT_PROPERTY, port);
      Logger.log(2, null, "DBMS Port: " + port);
      if (connection.getDomain() == null)
        throw new MdException("Authentication domain was not found.");
      String domain = connection.getDomain().getName();
      retval.setProperty(DBMS_DOMAIN_PROPERTY, domain);
      Logger.log(2, null, "DBMS Auth Domain: " + domain);
    }
    catch (RemoteException e) {
      Logger.log(0, null, e.getMessage());
    }
    catch (MdException e) {
      Logger.log(0, null, e.getMessage());
    }
    return retval;
  }

  /**
   * Casts the root to ServerComponent, so the root must be one. Returns the first source
   * connection whose name equals the given name exactly, case included, or null when none match or
   * the list is empty.
   */
  private Connection getConnectionNamed(Root owner, String name) throws RemoteException, MdException {
    Connection retval = null;
    ServerComponent sc = (ServerComponent)owner;
    List connections = sc.getSourceConnections();
    Iterator it = connections.iterator();
    while (it.hasNext()) {
      Connection connection = (Connection)it.next();
      if (connection.getName().equals(name) ){
        retval = connection;
        break;
      }
    }
    return retval;
  }

  /**
   * Linear scan of the connection's properties that returns the first exact property-name match,
   * or null; each caller turns null into an MdException.
   */
  private Property getPropertyNamed(Connection conn, String name) throws RemoteException, MdException {
    Property retval = null;
    List properties = conn.getProperties();
    Iterator it = properties.iterator();
    while (it.hasNext()) {
      Property property = (Property)it.next();
      if (property.getPropertyName().equals(name)){
        retval = property;
        break;
      }
    }
    return retval;
  }
}
