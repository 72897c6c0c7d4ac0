package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * This class retrieves all the modeled properties for the ddcfsrvc
 * web application for the given deployable.
 * <p>
 * This class does not retrieve ALL the properties modeled for the given web 
 * application, rather it gets all the modeled properties for the particular WAR
 * file that will be configured.
 */
public class ddcfsrvcModeledProperties extends WebappBaseModeledProperties
{
   private static final String GL_DATABASE_LIBREF = "GL_DATABASE_LIBREF";
   private static final String DBMS_LIBREF_PROPERTY = "data.ddcfsrvc.database.libref";
   private static final String DBMS_USERID_PROPERTY = "data.ddcfsrvc.database.userid";
   private static final String DBMS_DOMAIN_PROPERTY = "data.ddcfsrvc.database.domain";
   private static final String DBMS_DATABASE_PROPERTY = "data.ddcfsrvc.database.name";
   private static final String POSTGRES_DATABASE_PROPERTYNAME = "DATABASE";
   /**
    * Shared by every instance and filled once when the class loads; it maps the modeled
    * GL_DATABASE_LIBREF property to the libref key read below.
    */
   private static final List _propData = new ArrayList();
   
   static 
   {
     // Define properties of the deployable type that should be retrieved from metadata
     _propData.add( new PropertyData(GL_DATABASE_LIBREF, DBMS_LIBREF_PROPERTY));
   }
   
   /**
    * Gets the property information (the list of PropertyData objects) for the
    * modeled properties this web application uses.
    *
    * @return A List of the PropertyData objects for this web application.
    */ 
   public List getPropertyData()
   {
     return _propData;
   }
   
   /**
    * Helper method to retrieve all the modeled properties from
    * the DDCF configuration.  This method looks at properties that were modeled
    * ONLY for the root that this model views.
    * @param root The root metadata object for the object model
    * @return All the modeled properties for this metadata object, if the object 
    *         did not have any modeled properties, the returned Properties object 
    *         will contain no properties.
    */ 
   public Properties getModeledProperties(Root root)
   {
      Properties retval = new Properties();
      SoftwareComponent configObject = (SoftwareComponent)root;
      
      // The base class resolves the libref listed in the property data, and the database lookups
      // below depend on it. If it is missing, the search text contains "null" and no library is
      // found.
      Properties librefProperties = super.getModeledProperties(root);
      String libRef = librefProperties.getProperty(DBMS_LIBREF_PROPERTY);
      Logger.log(2, null, "Libref: \"" + libRef + "\"");
      
      try
      {
        MdObjectStore mdStore = (MdObjectStore) configObject.getObjectStore();
        // The repository ID is prefixed with "A0000001." to form the repository identifier passed
        // to the search.
        String reposId = "A0000001." + configObject.getRepositoryID();
        String mdType = "SASLibrary";
        String xmlSelect = "<XMLSELECT Search=\"@Libref='" + libRef + "'\"/>" ;
    
        Logger.log(2, null, reposId);
        Logger.log(2, null, mdType);
        Logger.log(2, null, xmlSelect);
        
        List found = ddcfsrvcModeledProperties.findMetadataObjects(mdStore, reposId, mdType, xmlSelect);
        
        // Only the first matching library is used when several share the libref.
        if (found != null && found.size() > 0)
        {
          SASLibrary dbmsLib = (SASLibrary)found.get(0);
          Logger.log(2, null, "SASLibrary: " + dbmsLib.getName());
          // The user ID and domain are set only when the library has a default login and,
          // for the domain, when that login has a domain.
          if (dbmsLib.getDefaultLogin() != null)
          {
            retval.setProperty(DBMS_USERID_PROPERTY, 
                               dbmsLib.getDefaultLogin().getUserID());
            if (dbmsLib.getDefaultLogin().getDomain() != null)
            {
              retval.setProperty(DBMS_DOMAIN_PROPERTY, 
                                 dbmsLib.getDefaultLogin().getDomain().getName());
            }
          }

          dbmsLib.getLibraryConnection();
          List properties = dbmsLib.getProperties();
          // The DATABASE property value has its double quotes removed, so "\"sales\"" becomes
          // "sales". If no such property or value exists, the database name is not set.
          Property dbProperty = getPropertyByPropertyName(properties, POSTGRES_DATABASE_PROPERTYNAME);
          if (dbProperty != null && dbProperty.getDefaultValue() != null)
          {
            retval.setProperty(DBMS_DATABASE_PROPERTY, 
                               dbProperty.getDefaultValue().replace("\"", ""));
          }
        }
        else
        {
          Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + libRef);
        }
      }
      catch (RemoteException e)
      {
        Logger.log(0, null, "ddcfsrvcModeledProperties: " + e.getMessage());
      }
      catch (MdException e)
      {
        Logger.log(0, null, "ddcfsrvcModeledProperties: " + e.getMessage());
      }
      
      return retval; 
   }
   
   /**
    * Searches one repository for objects of the given type that match the XMLSELECT filter,
    * passing the flag value 384 through unchanged.
    */
   public static List findMetadataObjects(MdObjectStore mdObjectStore, String reposId, String mdType, String xmlSelect) throws MdException, RemoteException {

      MdFactory factory = mdObjectStore.getFactory();
      MdOMIUtil util = factory.getOMIUtil();
      List objectList = util.getMetadataObjectsSubset(mdObjectStore,
                                                      reposId, mdType,
                                                      384,
                                                      xmlSelect);

      return objectList;
   }
   
   private DatabaseSchema getDatabaseSchema(SASLibrary owner) throws RemoteException, MdException
   {
     DatabaseSchema retval = null;
       
     List usingPackages = owner.getUsingPackages();
       
     Iterator it = usingPackages.iterator();
       
     while (it.hasNext())
     {
       Root usingPackage = (Root)it.next();
       
       if (usingPackage instanceof DatabaseSchema)
       {
         retval = (DatabaseSchema)usingPackage;
         break;
       }
     }
       
     return retval;
   }
   
   /**
    * Returns the first property whose property name matches exactly, or null when none does.
    */
   private Property getPropertyByPropertyName(List properties, String propertyName) throws RemoteException 
   {
     Property retval = null;
     Iterator it = properties.iterator();
     while (it.hasNext())
     {
       Property property = (Property)it.next();
       if (property.getPropertyName().equals(propertyName))
       {
         retval = property;
         break;
       }
     }
     
     return retval;
   }
   
}
