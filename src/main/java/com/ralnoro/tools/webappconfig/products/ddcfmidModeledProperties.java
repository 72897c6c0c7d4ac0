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
 * This class retrieves from metadata properties that have been modeled for
 * the ddcfmid web application.
 * <p>
 */
public class ddcfmidModeledProperties implements ModeledPropertyInterface
{
  
  /**
   * 
   * Helper method to retrieve all the modeled properties from
   * the metadata configuration.  This method looks at properties that were modeled
   * ONLY for the root that this model views.
   * @param root The root metadata object for the object model
   * @return All the modeled properties for this metadata object, if the object 
   *         did not have any modeled properties, the returned Properties object 
   *         will contain no properties.
   */ 
  public Properties getModeledProperties(Root root)
  {
    Properties retval = new Properties();
        
    try
    {
      String twelveByte = getClassId( root ) ;
      String contextRootProperty = "webapp." + twelveByte + ".contextroot" ;
         
      // Get the deployed components
      DeployedComponent deployedComponent = getDeployedComponentNamed(root, "Registered SAS Application");

      // If either named object is missing, the result stays empty rather than failing.
      if (deployedComponent != null)
      {
                
        // Get the source connections
        TCPIPConnection sourceConnection = getSourceConnectionNamed(deployedComponent, "Connection URI");

        if (sourceConnection != null)
        {
          // The service string is stored without its first character, so "/myapp" becomes "myapp";
          // an empty service string would throw here.
          String service = sourceConnection.getService().substring(1);

          // Append a webapp.<Software Component 12 Byte>.contextroot value 
          retval.setProperty(contextRootProperty, service );

          Logger.log(2, null, "TCPIP Service: " + service);

        }

      }

    }
    catch (RemoteException e)
    {
        Logger.log(0, null, e.getMessage());
    }
    catch (MdException e)
    {
        Logger.log(0, null, e.getMessage());
    }

    return retval; 
  }

  /**
   * Finds and returns a Deployed Component having the given name.
   * @param owner The Software Component that owns the requested Deployed Component
   * @param name The Name of the Deployed Component that is being sought
   * @throws RemoteException
   * @throws MdException
   */
  private DeployedComponent getDeployedComponentNamed(Root owner, String name) throws RemoteException, MdException
  {
    DeployedComponent retval = null;

    SoftwareComponent sc = (SoftwareComponent) owner;
      
    List deployedComponents = sc.getDeployedComponents();
      
    Iterator it = deployedComponents.iterator();
      
    while (it.hasNext())
    {
      DeployedComponent deployedComponent = (DeployedComponent)it.next();
          
      if (deployedComponent.getName().equals(name))
      {
        retval = deployedComponent;
        break;
      }
    }
      
    return retval;
  }

  /**
   * Finds and returns a Source connection having the given name.
   *         
   * @param owner The Source that owns the requested Source Connection
   * @param name The Name of the Source Connection that is being sought
   * @throws RemoteException
   * @throws MdException
   */
  private TCPIPConnection getSourceConnectionNamed(DeployedComponent owner, String name) throws RemoteException, MdException
  {
    TCPIPConnection retval = null;
          
    List sourceConnections = owner.getSourceConnections();
          
    Iterator it = sourceConnections.iterator();
          
    while (it.hasNext())
    {
      TCPIPConnection sourceConnection = (TCPIPConnection)it.next();

      if (sourceConnection.getName().equals(name))
      {
        retval = sourceConnection;
        break;
      }
    }
      
    return retval;
  }

  /**
   * The root must be a SoftwareComponent; the class identifier is used as the middle part of the
   * context root key.
   */
  private String getClassId(Root configObject) throws RemoteException {
    SoftwareComponent sc = (SoftwareComponent) configObject;
    String classId = sc.getClassIdentifier() ;
    return classId ;
  }
    
}
