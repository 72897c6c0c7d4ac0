package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

/**
 * Retrieve the needed properties for webinf/platform/platform.properties. Specifically,
 * properties for iomsrv.httpserver.protocol.type, iomsrv.httpserver.host, iomsrv.httpserver.port,
 * iomsrv.httpserver.authdomain, and the sas.web.csrf.referers properties.
 */
public class WebinfpltfmProperties implements ModeledPropertyInterface {
	
    //=========================================================
    // static fields
    //=========================================================

    /* The class ID for a SAS Content Server */
    private final static String CONTENT_SERVER_CLASSID = "DAC0D7F0-10DA-11D6-8816-AA0004006D06";

    /* The type of the object used for the filter */
    private final static String CONTENT_SERVER_TYPE = "ServerComponent";
    
    /* The default name of the common Content Server definition that resides in an Application Server */
    private final static String CONTENT_SERVER_ENGLISH_NAME = "SAS Content Server";

    /* The name of the HTTP server specified as an SDW property value */
    private final static String HTTP_SERVER_NAME_PROPERTY = "iomsrv.httpserver.name";

    /* The name of the infrastructure software component to look for */
    private final static String SAS_APPLICATION_INFRASTRUCTURE_NAME = "SAS Application Infrastructure";

    /* The name of the property set holding the application configuration */
    private final static String APPLICATION_CONFIGURATION_NAME = "Application Configuration";

    /* The type of the object used for the property filter */
    private final static String PROPERTY_TYPE = "Property";
    
    private final static String CSRF_PERFORMCHECK_PROPERTY = "sas.web.csrf.referers.performcheck";
    
    private final static String CSRF_ALLOWNULL_PROPERTY = "sas.web.csrf.referers.allownull";
    
    private final static String CSRF_SKIPMETHODS_PROPERTY = "sas.web.csrf.referers.skipmethods";
    
    private final static String CSRF_KNOWNHOSTS_PROPERTY = "sas.web.csrf.referers.knownhosts";
    
    private final static String CSRF_BLACKLIST_PROPERTY = "sas.web.csrf.referers.blacklist";

	public Properties getModeledProperties(Root root) {
		// Initialize
		Properties prop = new Properties();
		
		// A null root yields an empty result instead of failing in the loaders below.
		if (root == null) {
			return prop;
		}
		// This lookup is only for the log message, so a remote failure while reading the name is
		// ignored.
		try {
			Logger.log(2, null, "CONFIGURABLE OBJECT : " + root.getName());
		} catch (RemoteException e) {}
		
		// Set all the modeled SCS metadata properties
		loadSCSProperties(prop, root);
		
		// Get modeled Web Application Cross Site Request Forgery referer check properties
		// if they exist.
		loadCSRFProperties(prop, root);
		
		return prop;
	}
    
    //=========================================================
    // Name: loadSCSProperties
    //=========================================================
    /**
     * Load the SCS modeled values
     * 
     * @param prop
     * @param root
     */
    private void loadSCSProperties(Properties prop, Root root) {
        try {
    		//
    		// get the Content Server definition from the SDW
    		//
    		Properties unmodeledPublicProps = GlobalRootProperties.getPropertiesfromConfigurableObj(root, "Public");
    		// verify the HTTP server name
    		// get property "iomsrv.httpserver.name"
    		String sdwPropVal = null;
    		String httpServerName = null;
    		sdwPropVal = unmodeledPublicProps.getProperty(HTTP_SERVER_NAME_PROPERTY);
    		if (sdwPropVal == null) {
    			Logger.log(1,null,"Could not find config property: " + HTTP_SERVER_NAME_PROPERTY);
    			// If no HTTP server name is configured, the search falls back to the default
    			// Content Server name.
    			httpServerName = CONTENT_SERVER_ENGLISH_NAME;
    		}
    		else {
    			Logger.log(3,null,"Found property: " + HTTP_SERVER_NAME_PROPERTY);
    			Logger.log(3,null,"  Value is: "+ sdwPropVal);
    			httpServerName = sdwPropVal;
    		}
    		Logger.log(2, null, "HTTP Server name for content server is: " + httpServerName);
    		
    		//get object information associated with the source connection object of the SAS Content server
    		
    		String repository = "A0000001." + root.getRepositoryID();

    		int my_flags = 392;

    		// The server name is placed inside single quotes in the XMLSelect filter without
    		// escaping. A name containing a quote changes the filter.
    		String filter = "<XMLSelect search=\"*[@ClassIdentifier='" + CONTENT_SERVER_CLASSID + "'" +
    		" and @Name='" + httpServerName +"'" + "]" + "\" />";
    		
    		MdFactory factory = root.getObjectStore().getFactory();

    		// get the OMR connection from the metadata.
    		MdObjectStore store = (MdObjectStore)root.getObjectStore();

    		List list = factory.getOMIUtil().getMetadataObjectsSubset(store , repository , CONTENT_SERVER_TYPE , my_flags , filter);
    		if (list == null || list.size() == 0) {
    			Logger.log(1,null,"No Content Server definition was found.");
    		}
    		else {
    			ServerComponent server = null;
    			try {
    				// Only the first matching server is used, and the order of any other matches
    				// is left to the metadata query.
    				server = (ServerComponent)list.get(0);
    			}
    			catch (ClassCastException ex) {
    				Logger.log(0,null,ex);
    				// If the first match is not a ServerComponent, none of the httpserver keys are
    				// set.
    				return;
    			}
    			List connectionList = server.getSourceConnections();
    			if (connectionList != null && connectionList.size() > 0) {
    				// Only the first source connection is read, and it must be a TCPIPConnection
    				// or the cast throws.
    				TCPIPConnection connection = (TCPIPConnection)connectionList.get(0);
    				String protocol = connection.getApplicationProtocol();
    				// The protocol key is set only for a non-empty application protocol. Port is
    				// set whenever a connection exists, host and authdomain only when present.
    				if (protocol != null && protocol.length() > 0) {
    					prop.put("iomsrv.httpserver.protocol.type",protocol);
    					Logger.log(2, null, "Using SAS Content Server metadata to define property: " + "iomsrv.httpserver.protocol.type" + "=" + protocol);
    				}
    				
    				putIfNotNull(prop,"iomsrv.httpserver.host",connection.getHostName());
    				prop.put("iomsrv.httpserver.port",String.valueOf(connection.getPort()));
    				// A connection without a domain or host name leaves that key unset.
    				String authDomain = connection.getDomain() == null ? null : connection.getDomain().getName();
    				putIfNotNull(prop,"iomsrv.httpserver.authdomain",authDomain);
    				Logger.log(2, null, "Using SAS Content Server metadata to define property: " + "iomsrv.httpserver.host" + "=" + connection.getHostName());
    				Logger.log(2, null, "Using SAS Content Server metadata to define property: " + "iomsrv.httpserver.port" + "=" + String.valueOf(connection.getPort()));
    				Logger.log(2, null, "Using SAS Content Server metadata to define property: " + "iomsrv.httpserver.authdomain" + "=" + authDomain);
    			}
    		}
        }
		catch (MdException ex) {
		    Logger.log(0, null, "EXCEPTION Occured : " + ex.getMessage());
		}
		catch (RemoteException ex) {
		    Logger.log(0, null, "EXCEPTION Occured : " + ex.getMessage());
		}

    }  
    
    //=========================================================
    // Name: loadCSRFProperties
    //=========================================================
    /**
     * Load the Cross Site Request Forgery referer check properties. Modeled values take
     * precedence over the unmodeled public values.
     * 
     * @param prop
     * @param root
     */
    private void loadCSRFProperties(Properties prop, Root root) {
            
    		// get unmodeledPublicProps to see if CSRF properties exist
    		Properties unmodeledPublicProps = GlobalRootProperties.getPropertiesfromConfigurableObj(root, "Public");
    		
    		// get property "sas.web.csrf.referers.performcheck"
    		String performcheck = unmodeledPublicProps.getProperty(CSRF_PERFORMCHECK_PROPERTY);
    		
    		// set all properties from modeled properties with unmodeledPublicProps as 
    		//   the default values if the modeled ones don't exist
    		String allownull = unmodeledPublicProps.getProperty(CSRF_ALLOWNULL_PROPERTY);
    		String skipmethods = unmodeledPublicProps.getProperty(CSRF_SKIPMETHODS_PROPERTY);
    		String knownhosts = unmodeledPublicProps.getProperty(CSRF_KNOWNHOSTS_PROPERTY);
    		String blacklist = unmodeledPublicProps.getProperty(CSRF_BLACKLIST_PROPERTY);
    		// For each CSRF key, a modeled value overrides the public unmodeled value, which acts
    		// as the default. A key present in neither place is left unset.
    		putIfNotNull(prop,CSRF_PERFORMCHECK_PROPERTY,getModeledProperty(CSRF_PERFORMCHECK_PROPERTY,performcheck,root));
    		putIfNotNull(prop,CSRF_ALLOWNULL_PROPERTY,getModeledProperty(CSRF_ALLOWNULL_PROPERTY,allownull,root));
    		putIfNotNull(prop,CSRF_SKIPMETHODS_PROPERTY,getModeledProperty(CSRF_SKIPMETHODS_PROPERTY,skipmethods,root));
    		putIfNotNull(prop,CSRF_KNOWNHOSTS_PROPERTY,getModeledProperty(CSRF_KNOWNHOSTS_PROPERTY,knownhosts,root));
    		putIfNotNull(prop,CSRF_BLACKLIST_PROPERTY,getModeledProperty(CSRF_BLACKLIST_PROPERTY,blacklist,root));
    		
    }

	/**
	 * Store the value only if it exists, since Properties cannot hold null values.
	 */
	private void putIfNotNull(Properties prop, String key, String value) {
		if (value != null) {
			prop.put(key, value);
		}
	}
    
	//=========================================================
	// Name: getModeledProperty
	//=========================================================
	/**
	 * Get the value of the given modeled property of object type Property in the
	 * SAS Application Infrastructure / Application Configuration property set. If
	 * the property does not show up, return the defaultValue.
	 * 
	 * @param propertyName
	 * @param defaultValue
	 * @param root
	 * @return the property value
	 */
	String getModeledProperty(String propertyName, String defaultValue, Root root) {
		// Initialize
		String value = defaultValue;
		
		// Setup filter string
		StringBuilder filter = new StringBuilder(100);
		// The filter selects a Property with the given name whose property set is "Application
		// Configuration" and is owned by the SoftwareComponent "SAS Application Infrastructure".
		filter.append("<XMLSelect search=\"*[@Name='");
		filter.append(propertyName);
		filter.append("']");
		filter.append("[AssociatedPropertySet/PropertySet[@Name='");
		filter.append(APPLICATION_CONFIGURATION_NAME);
		filter.append("']");
		filter.append("/OwningObject/SoftwareComponent[@Name='");
		filter.append(SAS_APPLICATION_INFRASTRUCTURE_NAME);
		filter.append("']");
		filter.append("\" />");

		int my_flags = 392;

		String repository = null;
		List list = null;
		try {
			repository = "A0000001." + root.getRepositoryID();
			// get the OMR connection from the metadata.
			MdFactory factory = root.getObjectStore().getFactory();
			MdObjectStore store = (MdObjectStore)root.getObjectStore();
			list = factory.getOMIUtil().getMetadataObjectsSubset(
					store ,
					repository ,
					PROPERTY_TYPE ,
					my_flags ,
					filter.toString());
			
			if (list == null || list.size() == 0) {
				// This message names performCheck whatever propertyName was actually requested.
				Logger.log(1,null,"No " + SAS_APPLICATION_INFRASTRUCTURE_NAME + " performCheck property was found.");
				return value;
			}
			Property p = null;
			try {
				p = (Property)list.get(0);
			}
			catch (ClassCastException ex) {
				Logger.log(0,null,ex);
				return value;
			}

			// Return the value
			value = p.getDefaultValue();
		}
		catch (MdException ex) {
			// On a metadata or remote failure the default value is returned, and the log still
			// reports it as modeled.
			Logger.log(0, null, "EXCEPTION Occured : " + ex.getMessage());
		}
		catch (RemoteException ex) {
			Logger.log(0, null, "EXCEPTION Occured : " + ex.getMessage());
		}

		// Return the value even if not really modeled
		Logger.log(2, null, "Using modeled metadata to define property: " + propertyName + "=" + value);
		return value;
	}

}
