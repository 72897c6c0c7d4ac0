/*
 * Sets the web application's context root from the metadata of a SoftwareComponent root. The class
 * identifier forms the property name webapp.<id>.contextroot. The value is the service of the
 * source connection named Connection URI, found under the deployed component Registered SAS
 * Application, with its first character removed. For example, class identifier abc and service
 * /abc produce webapp.abc.contextroot=abc. A missing component or connection leaves the result
 * empty, and remote or metadata errors are only logged.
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

/**
 * Sets the web application's context root property from the connection URI
 * of its registered SAS application.
 */
public class clamidModeledProperties implements ModeledPropertyInterface {
	public clamidModeledProperties() {
	}

	public Properties getModeledProperties(Root root) {
		Properties retval = new Properties();

		try {
            // The root must be a SoftwareComponent, because getClassId casts it.
            String twelveByte = getClassId ( root );
            String contextRootProperty = "webapp." + twelveByte + ".contextroot";
			// Returns null when no deployed component has this exact name, which skips the
			// property entirely.
			DeployedComponent deployedComponent = getDeployedComponentNamed(root, "Registered SAS Application");
			if (deployedComponent != null ) {
	            TCPIPConnection sourceConnection = getSourceConnectionNamed(deployedComponent, "Connection URI");
				if (sourceConnection != null) {
					// The TCPIPService property contains a leading forward slash (/); remove it.
					String service = sourceConnection.getService().substring(1);
					retval.setProperty(contextRootProperty, service);
					Logger.log(2, null, "TCPIP Service: " + service);
				}
			}
		} catch (RemoteException e) {
			Logger.log(0, null,  e.getMessage());
		} catch (MdException e) {
			Logger.log(0, null,  e.getMessage());
		}	
		return retval;
	}
		
    /**
     * Returns the first deployed component whose name equals the given one, using case-sensitive
     * comparison, or null.
     */
    private DeployedComponent getDeployedComponentNamed(Root owner, String name) 
    								throws RemoteException, MdException {
    	DeployedComponent retval = null;
    	SoftwareComponent sc = (SoftwareComponent)owner;
        List deployedComponents = sc.getDeployedComponents();
        Iterator it = deployedComponents.iterator();
        while (it.hasNext()) {
        	DeployedComponent deployedComponent = (DeployedComponent)it.next();
            if (deployedComponent.getName().equals(name)) {
                retval = deployedComponent;
                break;
            }
        }
        
        return retval;
    }

    /**
     * Every source connection reached before the match must be a TCPIPConnection, because each one
     * is cast before its name is compared.
     */
    private TCPIPConnection getSourceConnectionNamed(DeployedComponent owner, String name)
                            						throws RemoteException, MdException {
        TCPIPConnection retval = null;
        List sourceConnections = owner.getSourceConnections();
        Iterator it = sourceConnections.iterator();
        while (it.hasNext()) {
        	TCPIPConnection sourceConnection = (TCPIPConnection) it.next();
            if (sourceConnection.getName().equals(name)) {
                retval = sourceConnection;
                break;
            }
        }
        
        return retval;
    }
    
    private String getClassId(Root configObject)
        throws RemoteException {
        // The cast is unchecked, so a root of another type throws ClassCastException, which
        // getModeledProperties does not catch.
        SoftwareComponent sc = (SoftwareComponent) configObject;
        String classId = sc.getClassIdentifier();

        return classId;
    }
}
