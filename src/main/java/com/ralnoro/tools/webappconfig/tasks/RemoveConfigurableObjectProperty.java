package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.storage.editableproperties.PropertyList;
import com.ralnoro.tools.webappconfig.util.Logger;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import org.apache.tools.ant.Task;

/**
 *   Constructs a task that removes a property from an object's properties.
 */
public class RemoveConfigurableObjectProperty extends TaskImpl {

    /**
     *   fqid is the FullyQualifiedID of the object to have properties set.
     */	
 	private String					fqid							= null;


    /**
     *   propertyToRemove is the Name of the Property to Remove
     */
 	private String					propertytoremove 			= null;

 	
	private String							m_repositoryFQID			= "";
	private String							m_reposID					= null;
	private MdFactory					 		m_mdFactory 					= null;
	private MdObjectStore 					m_mdObjectStore 				= null;
	/**
	 * connected is per instance. removed is static and shared across instances, and
	 * getStringSubsetFromProperties, which is static, sets it.
	 */
	private boolean 						connected 						= false;
	private static boolean						removed						= false;
	public boolean doWork() throws WebAppConfigException {
	
		boolean 				valid 					= true;
		// removed is reset before the stores are scanned, so it tells of this run only.
		removed = false;
        HashMap				publicProperties			= new HashMap();
        HashMap				privateProperties	= new HashMap();
        
		TextStore				textStore					= null;

		if (fqid == null) {
			valid = false;
			Logger.log(0,
					   this,
					   "\nError during setting of properties.  Passed in FullyQualifiedID is null.");
		}
	
		if (valid) {
			// The first 8 characters of fqid are the repository id, and a shorter fqid throws
			// here. For example, "A5B6C7D8.BC000001" gives "A5B6C7D8" and "A0000001.A5B6C7D8".
			m_reposID			= fqid.substring(0, 8);
			m_repositoryFQID	= "A0000001" + "." + m_reposID;

			// Connect to the metadata repository.
			String host = getProject().getProperty("iomsrv.metadatasrv.host");
			String port = getProject().getProperty("iomsrv.metadatasrv.port");
			String user = getProject().getProperty("metadata.connection.userid");
			String password = getProject().getProperty("metadata.connection.passwd");
			//Call explicitly into ObjectPropertiesUtil
			m_mdFactory = ObjectPropertiesUtil.makeConnection(this, host, port, user, password);
			if (m_mdFactory == null) {
				connected = false;
		    } else {
			// Create a remote access based object store
				m_mdObjectStore = ObjectPropertiesUtil.createObjectStore(this, m_mdFactory);
				if (m_mdObjectStore == null) {
					connected = false;
				} else {
				connected = true;
				}
			}
			
			//	Retrieve the root SAS DeployedComponent
			Root softwareComponent = ObjectPropertiesUtil.getRoot(this, m_mdFactory, fqid, m_mdObjectStore, m_repositoryFQID);

						
    //	Call methods explicitly for Public and Private
    // Get the Public Property Definitions
	    textStore = ObjectPropertiesUtil.getTextStore(this, softwareComponent, true);
	        // A missing store leaves that map empty, which then saves as an empty property list.
	        if (textStore != null) {
	        	ObjectPropertiesUtil.appendProperties(this, publicProperties, textStore);
	        }
	        textStore = null;
	    // Get the Private Property Definitions
	      	 textStore = ObjectPropertiesUtil.getTextStore(this, softwareComponent, false);
	            if (textStore != null) {
	            	ObjectPropertiesUtil.appendProperties(this, privateProperties, textStore);
	            }



    				
			// Sanity check one more time.
			if (connected && softwareComponent != null) {

				// build the public properties
				if (valid) {
					
					// A write happens if either the public or the private store holds the name.
					// The task's own maps decide it, not the shared removed flag.
					String publicStoredTextAttribute = getStringSubsetFromProperties(this, publicProperties, propertytoremove);
					
					// build the private properties
					String privateStoredTextAttribute = getStringSubsetFromProperties(this, privateProperties, propertytoremove);
					// Both stores are written back together, even when the property came from only
					// one of them.
					if (publicProperties.containsKey(propertytoremove) || privateProperties.containsKey(propertytoremove)) {
					valid = ObjectPropertiesUtil.setObjectProps(this, m_mdFactory, m_mdObjectStore, m_reposID, softwareComponent, publicStoredTextAttribute, privateStoredTextAttribute); 
					} else {
						Logger.log(3,
								this,
								"\n\nWarning:  Property not found " + propertytoremove);
					}
				}

				closeConnection();
			} else {
				valid = false;
				closeConnection();
				Logger.log(0,
						this,
						"Error setting object properties:");
				Logger.log(0,
						this,
						"   connected:" + connected);
				Logger.log(0,
						this,
						"   SoftwareComponent:" + softwareComponent);
			}
		}
		
		return valid;
	}
	/**
	 *  Parses passed in properties to a List of Properties Object, Removes propertyToRemove Name, writes out to a String
	 * @param owner A Task object used for logging messages.
	 * @param myProperties is the name/value pair of property definitions
	 * @param propertyToRemove is the name of the property to remove
	 * @return String that is a property list to set an object's properties.
	 */
	public static String getStringSubsetFromProperties(Task owner, HashMap myProperties, String propertyToRemove) {
		//
		//  Now turn this into a storedTextAttribute
		//
		
		PropertyList myPropertyList = new PropertyList();
		// The keys come from a HashMap, so the saved property order is unspecified.
		String[] s = (String[])myProperties.keySet().toArray(new String[0]);
		if (s != null && s.length > 0) {
			for (int i = 0; i < s.length; i++) {
				// The match is case-sensitive. A null propertyToRemove never matches, so every
				// property is kept.
				if (!(s[i].equals(propertyToRemove))) {
					myPropertyList.addProperty(s[i], (String)myProperties.get(s[i])); 
				} else {
					// This sets the static flag and never clears it, and doWork resets it before
					// each scan.
					removed = true;
					Logger.log(3, owner, "Removed property " + s[i] + "=" + (String)myProperties.get(s[i]));
				}
				
			}
		}
		StringWriter	writer = new StringWriter();
		try{
			// An IOException is ignored, and whatever text was written so far is returned.
			myPropertyList.save(writer);
		} catch (IOException ie){
		
		}
		String storedTextAttribute = writer.toString();
		//
		//  Need to take out ALL 0xd chars
		//
		storedTextAttribute = storedTextAttribute.replaceAll("\\r","");
		return storedTextAttribute;
	}
	/**
	 * Sets the fqid property.  That is the id for the
	 * object for which the properties will be set.
	 *
	 * @param  fqid
	 */
	public void setFqid(String fqid) {
		this.fqid = fqid;
	}
	/**
	  * Sets the name of the property to remove
	 * @param propertytoremove is the String name of the property to remove
	 */
	public void setPropertytoRemove(String propertytoremove) {
		this.propertytoremove = propertytoremove;
	}
	public void closeConnection(){
		ObjectPropertiesUtil.closeConnection(this, m_mdFactory);
	}
	    

}
