/*
 * Ant task that records in the metadata server that one deployed component depends on another.
 * doWork validates both FQIDs and derives the repository FQID from the first eight characters of
 * fqid. It then connects using project properties, looks up both objects, appends the second to
 * the first one's depends-on list and saves the first with updateMetadataAll. The m_ fields hold
 * the connection state shared by makeConnection, getRoot and closeConnection, so getRoot works
 * only after makeConnection has succeeded.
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

public class AddDependency extends TaskImpl {

    /**
     * FQID of the component that gains the dependency; at least its first eight characters are
     * used to locate the repository.
     */
    private String fqid = null;

    /**
     * FQID of the component being depended upon.
     */
    private String dependsonfqid = null;

    private String m_repositoryFQID = "";
    private String m_reposID = null;
    private MdFactory m_mdFactory = null;
    private MdObjectStore m_mdObjectStore = null;
    private boolean connected = false;

    /**
     * Reports a missing attribute by logging and returning false instead of throwing, so the build
     * sees a failed result rather than an exception.
     */
    private boolean validate() {

        if (null == fqid) {
            Logger.log(0, this, "Error during setting of properties.  Passed in FullyQualifiedID is null.");
            return false;
        }
        if (null == dependsonfqid) {
            Logger.log(0, this, "Error during setting of properties.  Passed in DependentFQID is null.");
            return false;
        }
        return true;
    }

    public boolean doWork() throws WebAppConfigException {
        try {
            if (!validate()) {
                return false;
            }

            // fqid needs at least eight characters, or substring throws
            // StringIndexOutOfBoundsException. For example, fqid "ABCD1234.XY000001" gives
            // m_reposID "ABCD1234" and repository FQID "A0000001.ABCD1234".
            m_reposID = fqid.substring(0, 8);
            m_repositoryFQID = "A0000001." + m_reposID;

            // An unset project property comes back as null and is passed to the connection call as
            // is.
            String host = getProject().getProperty("iomsrv.metadatasrv.host");
            String port = getProject().getProperty("iomsrv.metadatasrv.port");
            String user = getProject().getProperty("metadata.connection.userid");
            String password = getProject().getProperty("metadata.connection.passwd");
            String repository = getProject().getProperty("oma.repository.foundation.name");
            // Connection settings come from project properties; a failed connect returns false
            // after makeConnection closes any partly opened connection.
            connected = makeConnection(host, port, user, password, repository);
            if (!connected) {
                return false;
            }

            Root softwareComponent = getRoot(fqid);
            Root dependentComponent = getRoot(dependsonfqid);
            // The cast requires fqid to name a DeployedComponent; another Root type throws
            // ClassCastException.
            AssociationList al = ((DeployedComponent) softwareComponent).getDependsOnComponents();
            if (null == al) {
                Logger.log(0, this, "Error during adding of dependency.  Null dependency list.");
                return false;
            }

            // Adding to the association list alone does not persist it; updateMetadataAll on the
            // owning component writes the change to the server.
            al.add(dependentComponent);
            Logger.log(2, this, "Added dependency for " + softwareComponent.getFQID() + " on Name:" + dependentComponent.getName() + " FQID:" + dependentComponent.getFQID() + "\n");
            softwareComponent.updateMetadataAll();

            // On success the connection is closed before returning, as on the exception paths.
            closeConnection();
            return true;

        } catch (RemoteException re) {
            Logger.log(0, this, "Remote Exception during AddDependency Task.");
        } catch (MdException mde) {
            Logger.log(0, this, "MdException during AddDependency Task.");
        }
        closeConnection();
        return false;
    }

    public void setFqid(String sfqid) {
        fqid = sfqid;
    }

    public void setDependsonfqid(String sdependsonfqid) {
        dependsonfqid = sdependsonfqid;
    }

    /*
     * connects to the metadata server and creates the object store; returns
     * whether both succeeded
     */
    public boolean makeConnection(String host,
            String port,
            String user,
            String password,
            String repository) {

        // Returns false as soon as either step fails, leaving m_mdFactory or m_mdObjectStore null
        // for that step.
        m_mdFactory = ObjectPropertiesUtil.makeConnection(this,
                host,
                port,
                user,
                password);
        if (null == m_mdFactory) {
            return false;
        }

        m_mdObjectStore = ObjectPropertiesUtil.createObjectStore(this,
                m_mdFactory);
        if (null == m_mdObjectStore) {
            // The factory opened above is closed when no object store can be created, so a failed
            // call does not leave a connection open.
            closeConnection();
            return false;
        }

        connected = true;
        return true;
    }

    /*
     * does some cleanup of the java bindings
     */
    public void closeConnection() {

        ObjectPropertiesUtil.closeConnection(this,
                m_mdFactory);
    }

    /**
     * Looks objects up through the factory, store and repository FQID that doWork and
     * makeConnection set beforehand.
     */
    private Root getRoot(String myfqid) {
        return ObjectPropertiesUtil.getRoot(this,
                m_mdFactory,
                myfqid,
                m_mdObjectStore,
                m_repositoryFQID);
    }
}
