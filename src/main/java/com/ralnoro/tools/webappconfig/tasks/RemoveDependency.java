/*
 * Removes one depends-on link from a deployed component in the metadata repository. doWork checks
 * both FQIDs, takes the repository ID from the first eight characters of fqid, and connects with
 * project properties through ObjectPropertiesUtil. It then looks up both objects and scans the
 * component's depends-on list for an entry whose FQID matches dependsonfqid, ignoring case. The
 * first match is removed and saved, and the method returns true. If there is no match, or a remote
 * or metadata exception is caught, it logs an error, closes the connection and returns false.
 */
package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.util.Logger;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.rmi.RemoteException;

/**
 *   Constructs a task that removes a depends on.
 */
public class RemoveDependency extends TaskImpl {

	/**
	 *   fqid is the FullyQualifiedID of the object to have its dependencies removed.
	 */	
	private String fqid = null;

	/**
	 *   dependsonfqid is the FullyQualifiedID of the object to remove
	 */	
	private String dependsonfqid = null;

	private String							m_reposID					= null;
	private MdFactory					 		m_mdFactory 					= null;
	private MdObjectStore 					m_mdObjectStore 				= null;
	private boolean 						connected 						= false;
	private String							m_repositoryFQID = "";
	public boolean doWork() throws WebAppConfigException {
	
		try {
			if (fqid == null) {
				Logger.log(0,
						   this,
						   "Error during setting of properties.  Passed in FullyQualifiedID is null.");
				return false;
			}
			if (dependsonfqid == null) {
				Logger.log(0,
						   this,
						   "Error during setting of properties.  Passed in DependentFQID is null.");
				return false;
			}
			// Example: fqid "A5ABCDEF.AB000001" gives m_reposID "A5ABCDEF" and m_repositoryFQID
			// "A0000001.A5ABCDEF". A fqid shorter than eight characters throws, and neither
			// handler below catches that.
			m_reposID			= fqid.substring(0, 8);
			m_repositoryFQID	= "A0000001" + "." + m_reposID;

			// Connect to the metadata repository.
			String host = getProject().getProperty("iomsrv.metadatasrv.host");
			String port = getProject().getProperty("iomsrv.metadatasrv.port");
			String user = getProject().getProperty("metadata.connection.userid");
			String password = getProject().getProperty("metadata.connection.passwd");
			String repository = getProject().getProperty("oma.repository.foundation.name");

			// When makeConnection fails it has already closed anything it opened, so this return
			// needs no further cleanup.
			connected = makeConnection(host, port, user, password, repository);
			if (!connected) {
				return false;
			}

			//	Retrieve the root SAS DeployedComponent
			Root softwareComponent = getRoot();
				
			//	Retrieve the dependsonfqid Root
			Root dependentComponent = ObjectPropertiesUtil.getRoot(this, m_mdFactory, dependsonfqid, m_mdObjectStore, m_repositoryFQID);
				
			// fqid must name a DeployedComponent: the cast throws otherwise, and neither handler
			// below catches that.
			AssociationList al = ((DeployedComponent)softwareComponent).getDependsOnComponents();
			if (al != null) {
				Root[] objectList = (Root[]) al.toArray(new Root[0]);
				if (objectList != null && objectList.length > 0) {
					for (int i = 0; i < objectList.length; i++) {
						Root r = objectList[i];
						Logger.log(3,
								   this,
								   "Found dependency from " + softwareComponent.getFQID() + " on " + dependentComponent.getFQID());
						// The match ignores case, and only the first match is removed because the
						// method returns right after it.
						if (r.getFQID().equalsIgnoreCase(dependsonfqid)) {
							// The index i is valid here because objectList is the list's own
							// toArray order; updateMetadataAll then writes the change to the
							// server.
							al.remove(i);
							softwareComponent.updateMetadataAll();
							closeConnection();
							return true;
						}
					}
				}
			}
			Logger.log(0,
					   this,
					   "Dependency from " + softwareComponent.getFQID() + " on " + dependentComponent.getFQID() + " not found."
					   );
		} catch (RemoteException e) {
			Logger.log(0,
					   this,
					   "Remote Exception during RemoveDependency Task.");
		} catch (MdException e) {
			Logger.log(0,
					   this,
					   "MdException during RemoveDependency Task.");
		}
		// Shared exit for the not-found case and both caught exceptions.
		closeConnection();
		return false;
	}

	/**
	 * Sets the fqid property.  That is the id for the
	 * object to remove.
	 *
	 * @param  fqid
	 */
	public void setFqid(String fqid) {
		this.fqid = fqid;
	}
	public void setDependsonfqid(String dependsonfqid) {
		this.dependsonfqid = dependsonfqid;
	}
	/**
	  * Makes a connection to the metadata server.
	 *
	 * @param  host
	 * @param  port
	 * @param  user
	 * @param  password
	 * @param  repository
	 */
	public boolean makeConnection(String host, String port, String user, String password, String repository) {
		// A null factory means nothing was opened, so there is nothing to close; a null object
		// store closes the factory first.
		m_mdFactory = ObjectPropertiesUtil.makeConnection(this, host, port, user, password);
		if (m_mdFactory == null) {
			return false;
		}
		// Create a remote access based object store
		m_mdObjectStore = ObjectPropertiesUtil.createObjectStore(this, m_mdFactory);
		if (m_mdObjectStore == null) {
			closeConnection();
			return false;
		}
		connected = true;
		return true;
	}
	public void closeConnection(){
		ObjectPropertiesUtil.closeConnection(this, m_mdFactory);
	}
    /**
     * fqid and m_repositoryFQID must already be set, so this is called only after doWork has
     * derived them.
     */
    private Root getRoot() {
    	return ObjectPropertiesUtil.getRoot(this, m_mdFactory, fqid, m_mdObjectStore, m_repositoryFQID);

    }

}
