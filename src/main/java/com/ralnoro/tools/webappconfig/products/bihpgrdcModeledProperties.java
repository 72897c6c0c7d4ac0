/*
 * Adds the ports of two LASR servers, looked up in the metadata repository, to the base modeled
 * properties of the bihpgrdc web application. getModeledProperties first takes the base property
 * set, then calls getLASRServerPort once for the public server identifier and once for the private
 * one, and stores each port that is found under its own Ant property. A port that is not found
 * leaves whatever value the base set already holds. Any failure is logged and the base set is
 * returned. The static _connectionAntProperties and _propData fields are never assigned in this
 * class, so both getters return null.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

/**
 * The Ant property post-processor for the bihpgrdc web application.
 */
public class bihpgrdcModeledProperties extends WebappBaseModeledProperties {
	private static ConnectionAntProperties _connectionAntProperties = null;
	
	/**
	 * These five constants build the XMLSelect filter in getLASRServerPort. The two identifiers
	 * are matched against the value of the extension named by LASR_HOST_PROPERTY, and each one is
	 * paired with the port property that receives its result.
	 */
	private static final String LASR_HOST_PROPERTY = "used.by";
	private static final String LASR_SERVER_PUBLIC_TYPE = "Server.LASR";
	private static final String LASR_SERVER_TYPE = "ServerComponent";
	private static final String LASR_CONNECTION_TYPE = "SASClientConnection";
	private static final String PUBLIC_LASR_SERVER_IDENTIFIER = "va_public";
	private static final String PUBLIC_LASR_SERVER_PORT_PROPERTY = "bihpgrdc.autoload.server.port";
	private static final String PRIVATE_LASR_SERVER_IDENTIFIER = "va_private";
	private static final String PRIVATE_LASR_SERVER_PORT_PROPERTY = "bihpgrdc.lasrserver.port";
	
	private static List _propData = null;
	
	public bihpgrdcModeledProperties() {
	}

	public Properties getModeledProperties(Root root) {
		Properties retval = super.getModeledProperties(root);

		try {
	    	// The repository argument for the subset query is the fixed prefix followed by the
	    	// root's repository ID.
	    	String repository = "A0000001." + root.getRepositoryID();
			com.ralnoro.metadata.remote.MdFactory factory = root.getObjectStore().getFactory();
			MdObjectStore store = (MdObjectStore) root.getObjectStore();
	    
			// A null port means zero or several connections matched, so the property keeps its
			// value from the base set.
			String publicPort = getLASRServerPort(PUBLIC_LASR_SERVER_IDENTIFIER, factory, store, repository);
			if (publicPort != null) {
				retval.setProperty(PUBLIC_LASR_SERVER_PORT_PROPERTY, publicPort);			
			}
			// An exception in the public lookup jumps straight to the catch blocks, so the private
			// lookup is then never attempted.
			String privatePort = getLASRServerPort(PRIVATE_LASR_SERVER_IDENTIFIER, factory, store, repository);
			if (privatePort != null) {
				retval.setProperty(PRIVATE_LASR_SERVER_PORT_PROPERTY, privatePort);			
			}
		} catch ( RemoteException e ) {
			Logger.log ( 0, null, "RemoteException encountered - Using textstore values");
			e.printStackTrace();
		} catch ( MdException e) {
			Logger.log ( 0, null, "MdException encountered - Using textstore values");
			e.printStackTrace();
		} catch ( Throwable t ) {
			Logger.log ( 0, null, "Throwable encountered - Using textstore values");
			t.printStackTrace();
		}

		return retval;
	}

    public java.util.List getPropertyData() {
        return _propData;
    }

    public ConnectionAntProperties getConnectionAntProperties() {
        return _connectionAntProperties;
    }
	
    public static String getLASRServerPort(
    		String uniqueIdentifier,
    		MdFactory factory, 
    		MdObjectStore store, 
    		String repository) throws java.rmi.RemoteException, MdException {
		String serverPort = null;
		int my_flags = 385;
    	String filter = "<XMLSelect search=\"" + 
    					LASR_CONNECTION_TYPE + 
    					"[Source/" + 
    					LASR_SERVER_TYPE + 
    					"[@PublicType='" + 
    					LASR_SERVER_PUBLIC_TYPE +
    					"']/Extensions/Extension[@Name='" +
    					LASR_HOST_PROPERTY + 
    					"' and @Value='" + 
    					uniqueIdentifier + "']]\" />";
       	Logger.log ( 2, null, "Filter was: " + filter + " for type: " + LASR_CONNECTION_TYPE );

       	List<SASClientConnection> list = factory.getOMIUtil().getMetadataObjectsSubset ( store, repository, LASR_CONNECTION_TYPE, my_flags, filter );
    	// Both zero matches and several matches count as not found and return null, so an
    	// ambiguous configuration never picks one connection at random.
    	if ( list != null && list.size() == 1) {
    		SASClientConnection connection = list.get(0);
    		serverPort = String.valueOf(connection.getPort());
	    	Logger.log ( 2, null, "For Connection " + connection.getName() + " using port: " + serverPort);
      	} else {
      		Logger.log ( 2, null, "No single LASR server connection found for " + uniqueIdentifier + " identifer. Using textstore values");
    	}
    	return serverPort;
    }
}
