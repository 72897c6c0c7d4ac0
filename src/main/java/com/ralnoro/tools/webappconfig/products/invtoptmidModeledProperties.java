/*
 * Finds an application's context root by walking from the software component to its deployed
 * component with a fixed name, and then to that component's TCP/IP source connection named
 * "Connection URI". The connection's service, minus its first character, is stored under a key
 * built from the component's class identifier. If either lookup finds nothing, the result is
 * empty. Remote and metadata failures are logged, leaving whatever was set before them.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.tools.webappconfig.tasks.ModeledPropertyInterface;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class invtoptmidModeledProperties implements ModeledPropertyInterface {

  public Properties getModeledProperties(Root root) {
    Properties retval = new Properties();
    try {
      String twelveByte = getClassId(root);
      // For example, class identifier X gives the key webapp.X.contextroot.
      String contextRootProperty = "webapp." + twelveByte + ".contextroot";

      DeployedComponent deployedComponent = getDeployedComponentNamed(root, "Registered SAS Application");
      if ( deployedComponent != null ){
        TCPIPConnection sourceConnection = getSourceConnectionNamed(deployedComponent, "Connection URI");
        if ( sourceConnection != null ){
          // the service starts with a leading separator that is dropped
          String service = sourceConnection.getService().substring(1);
          retval.setProperty(contextRootProperty, service);
          Logger.log(2, null, "TCPIP Service: " + service);
        }
      }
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
   * Casts the root to SoftwareComponent and returns the first deployed component whose name
   * matches exactly, or null.
   */
  private DeployedComponent getDeployedComponentNamed(Root owner, String name) throws RemoteException, MdException {
    DeployedComponent retval = null;
    SoftwareComponent sc = (SoftwareComponent)owner;
    List deployedComponents = sc.getDeployedComponents();
    Iterator it = deployedComponents.iterator();
    while (it.hasNext()) {
      DeployedComponent deployedComponent = (DeployedComponent)it.next();
      if (deployedComponent.getName().equals(name) ){
        retval = deployedComponent;
        break;
      }
    }
    return retval;
  }

  /**
   * Casts every source connection it visits to TCPIPConnection, so each one scanned before the
   * match must be of that type, not only the match itself. Returns the first exact name match or
   * null.
   */
  private TCPIPConnection getSourceConnectionNamed(DeployedComponent owner, String name) throws RemoteException, MdException {
    TCPIPConnection retval = null;
    List sourceConnections = owner.getSourceConnections();
    Iterator it = sourceConnections.iterator();
    while (it.hasNext()) {
      TCPIPConnection sourceConnection = (TCPIPConnection)it.next();
      if (sourceConnection.getName().equals(name) ){
        retval = sourceConnection;
        break;
      }
    }
    return retval;
  }

  private String getClassId(Root configObject) throws RemoteException {

    SoftwareComponent sc = (SoftwareComponent)configObject;
    String classId = sc.getClassIdentifier();

    return classId;
  }
}
