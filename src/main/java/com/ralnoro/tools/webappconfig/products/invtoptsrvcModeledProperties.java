/*
 * Finds the database user, authentication domain and database name behind a library reference. The
 * inherited lookup, driven by the single pair in _propData, supplies the libref. A metadata search
 * in the component's repository then uses that libref, and the first matching library's default
 * login and DATABASE property fill the result. Only these three values are returned, not the
 * libref itself. Remote and metadata failures are logged, leaving whatever was set before them.
 */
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

/* modeled properties file */
public class invtoptsrvcModeledProperties extends WebappBaseModeledProperties {

  private static final String GL_IOW_TRANS_LIBREF = "GL_IOW_TRANS_LIBREF";

  private static final String DBMS_LIBREF_PROPERTY = "data.invtoptsrvc.dbms.libref";
  private static final String DBMS_USERID_PROPERTY = "data.invtoptsrvc.database.userid";
  private static final String DBMS_DOMAIN_PROPERTY = "data.invtoptsrvc.dbms.domain";
  private static final String DBMS_DATABASE_PROPERTY = "data.invtoptsrvc.database.name";

  private static final String POSTGRES_DATABASE_PROPERTYNAME = "DATABASE";

  /**
   * Filled once when the class loads and shared by every instance; getPropertyData returns this
   * same list each time.
   */
  private static final List _propData = new ArrayList();

  static {
    _propData.add(new PropertyData(GL_IOW_TRANS_LIBREF, DBMS_LIBREF_PROPERTY));
  }

  public List getPropertyData() {
    return _propData;
  }

  public Properties getModeledProperties(Root root) {
    Properties retval = new Properties();
    // The cast is outside the try block, so a root that is not a SoftwareComponent throws
    // ClassCastException to the caller instead of being logged.
    SoftwareComponent configObject = (SoftwareComponent)root;
    Properties librefProperties = super.getModeledProperties(root);
    // Read under the same key that _propData pairs with GL_IOW_TRANS_LIBREF; it may be null if the
    // inherited lookup did not set it.
    String libRef = librefProperties.getProperty(DBMS_LIBREF_PROPERTY);
    Logger.log(2, null, "Libref: \"" + libRef + "\"");

    try {
      MdObjectStore mdStore = (MdObjectStore)configObject.getObjectStore();
      String reposId = "A0000001." + configObject.getRepositoryID();
      String mdType = "SASLibrary";
      // For libref MYLIB this yields <XMLSELECT Search="@Libref='MYLIB'"/>, a search filter on the
      // Libref attribute.
      String xmlSelect = "<XMLSELECT Search=\"@Libref='" + libRef + "'\"/>";
      Logger.log(2, null, reposId);
      Logger.log(2, null, mdType);
      Logger.log(2, null, xmlSelect);

      List found = findMetadataObjects(mdStore, reposId, mdType, xmlSelect);
      if (found != null && found.size() > 0) {
        // Only the first result is used when several libraries share the libref.
        SASLibrary transLib = (SASLibrary)found.get(0);
        Logger.log(2, null, "SASLibrary: " + transLib.getName());

        // With no default login, neither the user ID nor the domain is set; the domain is set only
        // when the login has one.
        if (transLib.getDefaultLogin() != null) {
          retval.setProperty(DBMS_USERID_PROPERTY, transLib.getDefaultLogin().getUserID());
          if (transLib.getDefaultLogin().getDomain() != null)
            retval.setProperty(DBMS_DOMAIN_PROPERTY, transLib.getDefaultLogin().getDomain().getName());
        }

        transLib.getLibraryConnection();

        List properties = transLib.getProperties();
        Property databaseProperty = getPropertyByPropertyName(properties, POSTGRES_DATABASE_PROPERTYNAME);
        if (databaseProperty != null && databaseProperty.getDefaultValue() != null)
          retval.setProperty(DBMS_DATABASE_PROPERTY, databaseProperty.getDefaultValue().replace("\"", ""));
        else
          Logger.log(1, null, "Could not find the " + POSTGRES_DATABASE_PROPERTYNAME + " property of SAS Library: " + transLib.getName());
      }
      else
        Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + libRef);
    }
    catch (RemoteException e) {
      Logger.log(0, null, "invtoptsrvcModeledProperties: " + e.getMessage());
    }
    catch (MdException e) {
      Logger.log(0, null, "invtoptsrvcModeledProperties: " + e.getMessage());
    }
    return retval;
  }

  /**
   * Gets the OMI utility from the store's factory and returns the objects of the given type in the
   * given repository that the XML select picks out; exceptions pass to the caller.
   */
  public static List findMetadataObjects(MdObjectStore mdObjectStore, String reposId, String mdType, String xmlSelect) throws MdException,
                                                                                                                               RemoteException {
    MdFactory factory = mdObjectStore.getFactory();
    MdOMIUtil util = factory.getOMIUtil();
    List objectList = util.getMetadataObjectsSubset(mdObjectStore, reposId, mdType, 256 | 128, xmlSelect);
    return objectList;
  }

  /**
   * Returns the first of the library's using packages that is a DatabaseSchema, or null if there
   * is none.
   */
  private DatabaseSchema getDatabaseSchema(SASLibrary owner) throws RemoteException, MdException {
    DatabaseSchema retval = null;
    List usingPackages = owner.getUsingPackages();
    Iterator it = usingPackages.iterator();
    while (it.hasNext()) {
      Root usingPackage = (Root)it.next();
      if (usingPackage instanceof DatabaseSchema) {
        retval = (DatabaseSchema)usingPackage;
        break;
      }
    }
    return retval;
  }

  /**
   * Linear scan that returns the first property whose property name equals the given name exactly,
   * or null; the caller checks for null before reading the value.
   */
  private Property getPropertyByPropertyName(List properties, String propertyName) throws RemoteException {
    Property retval = null;
    Iterator it = properties.iterator();
    while (it.hasNext()) {
      Property property = (Property)it.next();
      if (property.getPropertyName().equals(propertyName)) {
        retval = property;
        break;
      }
    }
    return retval;
  }
}
