package com.ralnoro.tools.webappconfig.propertymgmt;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertyGroup;
import com.ralnoro.tools.webappconfig.util.CommonUtils;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.Task;

/**
 * This class retrieves properties from a the SAS&reg; Metadata Server.
 */
public class MetadataPropertySource extends AbstractPropertySourceImpl {
    /**
     * Access modes, controlling what information can be retrieved from the metadata.
     */
    private static final int _METADATA_FLAGS = 388;

    /**
     * The repository used when none is specified.
     */
    private static final String _DEFAULT_REPOSITORY = "Foundation";

    /**
     * The default query used to select the master configuration property group.
     */
    private static final String _SEARCH_OPTIONS = "<XMLSelect search=\"PropertyGroup[@Name='SAS Master Configuration']\"/><Templates><Property Name=\"\" Desc=\"\" PropertyName=\"\" DefaultValue=\"\"/><PropertyGroup Name=\"\"><GroupedProperties/></PropertyGroup></Templates>";

    /**
     * The host name of the server to which to connect.
     */
    private String _serverHost;

    /**
     * The port on which metadata server listens.
     */
    private String _serverPort;

    /**
     * The userid to use to connect to host.
     */
    private String _serverUserid;

    /**
     * The password to associate with the userid.
     */
    private String _serverPassword;

    /**
     * The name of the repository to use.
     */
    private String _repositoryName;

    /**
     * Create a debug log of the conversation between the OMI library
     * and the Metadata Server?
     */
    private boolean _debugTraffic;

    /**
     * ID of the selected metadata repository.
     */
    private String _repositoryID;
    
    /**
     * The name of the file from which the XML definition for the query is read;
     * this overrides the default selection criteria.
     */
    private String _xmlSource;
    
    /**
     * Connection to the metadata server.
     */
    private IOMI _omr;
    
    /**
     * Constructs a new instance.
     */
    public MetadataPropertySource() {
        _serverHost = null;
        _serverPort = null;
        _serverUserid = null;
        _serverPassword = null;
        _repositoryName = _DEFAULT_REPOSITORY;
        _debugTraffic = false;
        _xmlSource = null;
    }

    /**
     * The name of the metadata host machine.
     * @param host The host name.
     */
    public void setHost(String host) {
        _serverHost = host;
    }

    /**
     * The port number on which metadata server listens.
     * @param port The port number.
     */
    public void setPort(String port) {
        _serverPort = port;
    }

    /**
     * The userid to use to connect to host.
     * @param userid The userid.
     */
    public void setUserid(String userid) {
        _serverUserid = userid;
    }

    /**
     * The password to associate with the userid.
     * @param password The password.
     */
    public void setPassword(String password) {
        _serverPassword = password;
    }

    /**
     * Sets the name of the repository to use in the metadata server.
     * @param repository The name of the repository.
     */
    public void setRepository(String repository) {
        _repositoryName = repository;
    }

    /**
     * Sets the name of the XML file defining the query to the metadata server.
     * @param query The XML definition, provided in a file.
     */
    public void setQuery(String query) {
        _xmlSource = query;
    }

    /**
     * Sets whether to save a debugging log file of connection with metadata.
     * @param debug Save the debug log file?
     */
    public void setDebug(boolean debug) {
        _debugTraffic = debug;
    }

    /**
     * Creates a connection to the metadata machine; sets this connection as the user context 
     * for the primary connection in the metadata workspace.
     * @param task The Ant task
     * @throws WebAppConfigException If an error occurs
     */
    private void getOMRConnection(Task task) throws WebAppConfigException {
        // Logging has to be set before the connection is made.
        MdObjectFactory.getInstance().setLoggingEnabled(_debugTraffic);
        MetadataWorkspace workspace = MetadataWorkspace.getWorkspace();
        try {
            _omr = workspace.makeOMRConnection(_serverHost, _serverPort, _serverUserid, _serverPassword);
        } catch (Exception e) {
            throw new WebAppConfigException(ErrorHandling.generateCannotConnectToSASMetadataServerErrorMessage(task, _serverHost, _serverPort), e);
        }
        // Later metadata calls in this class use the workspace handle set here.
        workspace.setCMRHandle(_omr);
    }
    
    /**
     * Creates an association object of all the available properties.
     * @param task The Ant task.
     * @return A set of properties.
     * @throws WebAppConfigException If an error occurs.
     */
    private AssociationList getPropertiesFromRepository(Task task) throws WebAppConfigException {
        List objects = null;
        try {
            objects = MetadataUtil.getMetadataObjectsSubset(_omr, MdObjectFactory.createObjectStore(), 
                                                            _repositoryID, "PropertyGroup",
                                                            _METADATA_FLAGS, getQuery(task), false);
        } catch (MdException e) {
            throw new WebAppConfigException(ErrorHandling.generateCannotAccessSASMetadataServerErrorMessage(task, _serverHost, _serverPort), e);
        }
        // Exactly one matching property group is required; zero and several are reported as
        // different errors.
        if (objects.isEmpty()) {
            throw new WebAppConfigException(ErrorHandling.generateCannotFindSASMasterConfigurationErrorMessage(task, _repositoryName), null);
        } else if (objects.size() > 1) {
            throw new WebAppConfigException(ErrorHandling.generateMultipleConfigurationPropertyGroupsDetectedErrorMessage(task), null);
        }
        try {
            // The single match is cast to PropertyGroup and its grouped properties are returned.
            return ((PropertyGroup)objects.get(0)).getGroupedProperties(true);
        } catch (MdException e) {
            throw new WebAppConfigException(ErrorHandling.generateCannotAccessPropertiesErrorMessage(task), e);
        }
    }
    
    /**
     * Constructs a query to use when searching in the repository.
     * @param task The Ant task.
     * @return The query to use on the repository.
     * @throws WebAppConfigException If an error occurs.
     */
    private String getQuery(Task task) throws WebAppConfigException {
        String query = _SEARCH_OPTIONS;
        // A query file, when set, replaces the default search in full.
        if (null != _xmlSource) {
            BufferedReader reader = null;
            try {
                reader = CommonUtils.getUTF8Reader(task, _xmlSource);
                // Use the length of the original file to allocate the buffer size.
                StringBuffer buffer = new StringBuffer((int)new File(_xmlSource).length());
                for (String line = reader.readLine(); null != line; line = reader.readLine()) {
                    buffer.append(line).append('\n');
                }
                query = buffer.toString();
            } catch (FileNotFoundException e) {
                String message = ErrorHandling.generateCannotOpenFileErrorMessage(task, _xmlSource);
                throw new WebAppConfigException(message, e);
            } catch (IOException e) {
                String message = ErrorHandling.generateCannotReadFileErrorMessage(task, _xmlSource);
                throw new WebAppConfigException(message, e);
            } finally {
                CommonUtils.closeReader(reader);
            }
        }
        return query;
    }
    
    /**
     * Retrieves a list of repositores and searches for a name match,
     * returning the repository id value.
     * @param task The Ant task.
     * @return The ID of the specified repository.
     * @throws WebAppConfigException If an error occurs
     */
    private String lookupSpecifiedRepository(Task task) throws WebAppConfigException {
        List repositories = null;
        try {
            repositories = MetadataUtil.getRepositories();
        } catch (MdException e) {
            throw new WebAppConfigException(ErrorHandling.generateCannotGetListOfAvailableRepositoriesErrorMessage(task), e);
        }
        Iterator it = repositories.iterator();
        while (it.hasNext()) {
            CMetadata cm = (CMetadata)it.next();
            // Exact, case-sensitive name match; the first repository with that name wins.
            if (_repositoryName.equals(cm.getName())) {
                return cm.getId();
            }
        }
        // Reached only when no repository name matched.
        throw new WebAppConfigException(ErrorHandling.generateCannotFindRepositoryErrorMessage(task, _repositoryName), null);
    }

    protected void doResolveMyProperties(Task task, PropertyMap map) throws WebAppConfigException {
        // The connection must come first, since the repository lookup and the query rely on it.
        getOMRConnection(task);  // Gets a connection and assigns it to the alias
        // The id is stored in a field because getPropertiesFromRepository reads it from there.
        _repositoryID = lookupSpecifiedRepository(task);
        AssociationList properties = getPropertiesFromRepository(task);
        Iterator it = properties.iterator();
        while (it.hasNext()) {
            Property property = (Property)it.next();
            String name = property.getName();
            // The property's default value is what is used as the value.
            String value = property.getDefaultValue();
            KeyValuePair pair = new KeyValuePair(name, value);
            // Pairs are validated before the preprocessor and again after it, so the preprocessor
            // never sees an invalid pair and its changes are still checked.
            pair = validateKeyAndValue(pair);
            if (null != pair) {
                executePreprocessor(pair);
                pair = validateKeyAndValue(pair);
                if (null != pair) {
                    map.put(pair.getKey(), pair.getValue());
                }
            }
        }        
    }

    protected void initialize(Task task) throws WebAppConfigException {
        // Checked in the order host, port, userid, password; only the first one missing is
        // reported.
        if (null == _serverHost) {
            throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(task, "host"), null);
        }
        if (null == _serverPort) {
            throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(task, "port"), null);
        }
        if (null == _serverUserid) {
            throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(task, "userid"), null);
        }
        if (null == _serverPassword) {
            throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(task, "password"), null);
        }
    }
    
    /**
     * The definition for a meta repository contains the name of the repository,
     * and the location of the server. This value is not dependant upon a configuration name.
     * For example: Foundation@metadata.example:8561.
     */
    public String getMyDefinition() {
        // The 2 covers '@' and ':'; this relies on host and port being non-null, which initialize
        // checks before resolution.
        int rawLength = 2 + _repositoryName.length() + _serverHost.length() + _serverPort.length();
        StringBuffer buffer = new StringBuffer(rawLength);
        buffer.append(_repositoryName);
        buffer.append('@');
        buffer.append(_serverHost);
        buffer.append(':');
        buffer.append(_serverPort);
        return buffer.toString();
    }

    protected boolean doWork() throws WebAppConfigException {
        // Nothing to do: this class does not contain any other elements.
        return false;
    }
}
