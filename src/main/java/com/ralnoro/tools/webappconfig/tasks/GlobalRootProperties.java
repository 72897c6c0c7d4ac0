package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.InternalLogin;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.storage.editableproperties.PropertyMap;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Get Modeled Properties for the GlobalRoot SoftwareComponent.  Determines "oma.repository.foundation.name",
 * "user.account.type" and the display names, login user IDs and auth domains of the configured identities
 * from metadata.
 */
public class GlobalRootProperties implements ModeledPropertyInterface
{

    /**
     * Shared by all callers and set as a side effect of retrievepreferredLoginfromIdentity. Each
     * caller must read it right after that call, before the next lookup resets it.
     */
    private static String userAuthDomainName = null;
    /**
     * Starts from the configured "user.account.type" and becomes "internal" once any lookup
     * returns an enabled internal login. It is static, so the last value written persists across
     * instances.
     */
    private static String userAccountType = null;


    public GlobalRootProperties()
    {
    }

    /**
     * Get modeled properties for the GlobalRoot SoftwareComponent
     * Determines "oma.repository.foundation.name", "user.account.type" and the display names,
     * login user IDs and auth domains of the configured identities from metadata.
     * @param globalrootSoftwareComponent
     * @return globalrootProperties
     */
    @Override
    public Properties getModeledProperties(Root globalrootSoftwareComponent) {
        // Stays null if the metadata setup below throws, so later lookups then depend on how
        // getIdentity handles a null factory.
        MdFactory m_mdFactory = null;
        MdObjectStore m_mdObjectStore = null;
        Properties m_ConfigurableObjectProperties = new Properties();
        Properties globalrootProperties = new Properties();

        // properties retrieved or set from modeled relationships
        // data, not from Configurable Object Text Store
        String authProviderDomain_SASPW_Alias = null;
        String FoundationReposName = null;

        // A null component yields an empty Properties object rather than null.
        if (globalrootSoftwareComponent == null) {
            Logger.log(2, null, "WARNING:  GetModeledProperties was passed a null configurable object.  GetModeledProperties returning a null.");
            return globalrootProperties;
        }

        try {
            Logger.log(2, null, "Fetching modeled properties for configurable object : " + globalrootSoftwareComponent.getName());
            m_mdFactory = globalrootSoftwareComponent.getObjectStore().getFactory();
            m_mdFactory.setDebug(false);
            m_mdObjectStore = (MdObjectStore) globalrootSoftwareComponent.getObjectStore();

            // The alias becomes the suffix of internal login user IDs built in
            // retrievepreferredLoginfromIdentity.
            authProviderDomain_SASPW_Alias = getSASPW_authPD_Alias(m_mdFactory);
            Logger.log(2, null, "Found authProviderDomain_SASPW_Alias = \""+authProviderDomain_SASPW_Alias+"\"");

        } catch (Exception ex) {
            Logger.log(2, null, "EXCEPTION Occured : " + ex.getMessage());
            Logger.log(2, null, "EXCEPTION Occured : " + ex.toString());
        }

        //  Gets properties from GlobalRoot configurable object associated texts:
        //  Public Configuration Properties and Private Configuration Properties
        m_ConfigurableObjectProperties = getPropertiesfromConfigurableObj(globalrootSoftwareComponent,"all");
        // The configured values read from the text stores are the inputs for every identity lookup
        // that follows.
        if (m_ConfigurableObjectProperties == null) {
            Logger.log(2, null, "WARNING:  The GlobalRoot SoftwareComponent had no associated properties.  GetModeledProperties returning a null.");
            return globalrootProperties;
        }

        // Find name of the Foundation Repository object and set into "oma.repository.foundation.name"
        try {
            FoundationReposName = m_mdFactory.getOMIUtil().getFoundationRepository().getName();
        } catch (Exception ex) {
            Logger.log(2, null, "EXCEPTION Occured retrieving Foudation Repository name: " + ex.getMessage());
            // continue processing
            ex.printStackTrace();
        }
        Logger.log(2, null, "Value for Foundation Repository Name: " + FoundationReposName);
        // The foundation repository name is recorded before any identity is processed.
        globalrootProperties.put("oma.repository.foundation.name",FoundationReposName);

        // Default user account type; changed to internal when an enabled internal login is found
        userAccountType = m_ConfigurableObjectProperties.getProperty("user.account.type");

        // Metadata server authdomain, preferred when choosing among external logins
        String metadataAuthDomain = m_ConfigurableObjectProperties.getProperty("iomsrv.metadatasrv.authdomain");
        String my_IdentityName = null;
        String loginUserID = null;

        // Administrator Identity - an enabled internal login is preferred
        my_IdentityName = m_ConfigurableObjectProperties.getProperty("oma.person.admin.person.name");
        Logger.log(2, null, "\nProcessing properties for oma.person.admin Identity: "+my_IdentityName);
        Identity my_Identity = null;
        // A null or empty name skips the metadata query and yields null, so the whole admin block
        // is skipped.
        my_Identity = getIdentity(m_mdFactory,m_mdObjectStore,my_IdentityName);
        if (my_Identity != null)
        {
            // set 'display' name
            setDisplayNameProperty(my_Identity,"oma.person.admin.person.display.name",globalrootProperties);

            // set login id and auth domain name
            loginUserID = retrievepreferredLoginfromIdentity(my_Identity,m_ConfigurableObjectProperties.getProperty("oma.person.admin.login.userid"),metadataAuthDomain,authProviderDomain_SASPW_Alias,false);

            if (loginUserID != null) {
                // set loginid into preference list
                globalrootProperties.put("oma.person.admin.login.userid",loginUserID);
            }
            // This stays null when an internal login was chosen, so no authdomain property is
            // written in that case.
            if (userAuthDomainName != null) {
                // set authdomain into preference list
                globalrootProperties.put("oma.person.admin.login.authdomain",userAuthDomainName);
            }
        }  // if Identity != null


        // Trusted User Identity
        my_IdentityName = m_ConfigurableObjectProperties.getProperty("oma.person.trustusr.person.name");
        Logger.log(2, null, "\nProcessing properties for oma.person.trustusr Identity: "+my_IdentityName);
        // The trusted user lookup can also switch userAccountType to "internal" before that value
        // is written below.
        my_Identity = getIdentity(m_mdFactory,m_mdObjectStore,my_IdentityName);
        if (my_Identity != null)
        {
            // set 'display' name
            setDisplayNameProperty(my_Identity,"oma.person.trustusr.person.display.name",globalrootProperties);
            // set login id and auth domain name
            loginUserID = retrievepreferredLoginfromIdentity(my_Identity,m_ConfigurableObjectProperties.getProperty("oma.person.trustusr.login.userid"),metadataAuthDomain,authProviderDomain_SASPW_Alias,false);

            if (loginUserID != null) {
                // set loginid into preference list
                globalrootProperties.put("oma.person.trustusr.login.userid",loginUserID);
            }
            if (userAuthDomainName != null) {
                // set authdomain into preference list
                globalrootProperties.put("oma.person.trustusr.login.authdomain",userAuthDomainName);
            }
        }  // if Identity != null

        // user.account.type as configured, or internal if set so by the login lookups above
        Logger.log(2, null, "Note:  user.account.type property deemed to be "+userAccountType);
        // Written after the admin and trusted user lookups but before the rest. Only those two
        // lookups can affect the emitted account type, even though later lookups may still change
        // the static field.
        globalrootProperties.put("user.account.type",userAccountType);


        //  webanon Identity
        my_IdentityName =  m_ConfigurableObjectProperties.getProperty("oma.person.webanon.person.name");
        // Unlike the demo and group identities, a missing webanon name just skips this block and
        // logs nothing.
        my_Identity = getIdentity(m_mdFactory,m_mdObjectStore,my_IdentityName);
        if (my_Identity != null)
        {
            Logger.log(2, null, "\nProcessing properties for oma.person.webanon Identity: "+my_IdentityName);
            // set 'display' name
            setDisplayNameProperty(my_Identity,"oma.person.webanon.person.display.name",globalrootProperties);
            // set login id and auth domain name
            loginUserID = retrievepreferredLoginfromIdentity(my_Identity,m_ConfigurableObjectProperties.getProperty("oma.person.webanon.login.userid"),metadataAuthDomain,authProviderDomain_SASPW_Alias,false);

            if (loginUserID != null) {
                // set loginid into preference list
                globalrootProperties.put("oma.person.webanon.login.userid",loginUserID);
            }
            if (userAuthDomainName != null) {
                // set authdomain into preference list
                globalrootProperties.put("oma.person.webanon.login.authdomain",userAuthDomainName);
            }
        }   // if Identity not null


        // Demo Identity - external logins only
        my_IdentityName = m_ConfigurableObjectProperties.getProperty("oma.person.demo.person.name");
        if (my_IdentityName != null) {
            Logger.log(2, null, "\nProcessing properties for oma.person.demo Identity: "+my_IdentityName);
            my_Identity = getIdentity(m_mdFactory,m_mdObjectStore,my_IdentityName);

            if (my_Identity != null)
            {
                // set 'display' name
                setDisplayNameProperty(my_Identity,"oma.person.demo.person.display.name",globalrootProperties);
                // The demo identity passes externalsonly=true, so its internal login is never used
                // and it never switches the account type to internal.
                loginUserID = retrievepreferredLoginfromIdentity(my_Identity,m_ConfigurableObjectProperties.getProperty("oma.person.demo.login.userid"),metadataAuthDomain,authProviderDomain_SASPW_Alias,true);

                if (loginUserID != null) {
                    // set loginid into preference list
                    globalrootProperties.put("oma.person.demo.login.userid",loginUserID);
                }
                if (userAuthDomainName != null) {
                    // set authdomain into preference list
                    globalrootProperties.put("oma.person.demo.login.authdomain",userAuthDomainName);
                }
            } else {
                // Blanking the demo keys replaces any configured values with empty strings, so
                // stale demo settings are not carried forward.
                Logger.log(2, null, "\noma.person.demo.person.name Identity was not found in metadata so blanking out corresponding properties.");
                globalrootProperties.put("oma.person.demo.person.name","");
                globalrootProperties.put("oma.person.demo.person.display.name","");
                globalrootProperties.put("oma.person.demo.login.userid","");
                globalrootProperties.put("oma.person.demo.login.authdomain","");
            }
        } else {
            Logger.log(2, null, "\noma.person.demo.person.name property not set. Identity was not configured.");
        }

        // Group identities - only the display name is set
        my_IdentityName = m_ConfigurableObjectProperties.getProperty("oma.identitygroup.genservers.group.name");
        // Group identities get only a display name, not a login or auth domain.
        if (my_IdentityName != null) {
            Logger.log(2, null, "\nProcessing properties for oma.identitygroup.genservers.group Identity: "+my_IdentityName);
            my_Identity = getIdentity(m_mdFactory,m_mdObjectStore,my_IdentityName);

            if (my_Identity != null)
            {
                // set 'display' name
                setDisplayNameProperty(my_Identity,"oma.identitygroup.genservers.group.display.name",globalrootProperties);
            }
        } else {
            Logger.log(2, null, "\noma.identitygroup.genservers.group.name property not set. Identity was not configured.");
        }

        my_IdentityName = m_ConfigurableObjectProperties.getProperty("oma.identitygroup.biws.group.name");
        if (my_IdentityName != null) {
            Logger.log(2, null, "\nProcessing properties for oma.identitygroup.biws.group Identity: "+my_IdentityName);
            my_Identity = getIdentity(m_mdFactory,m_mdObjectStore,my_IdentityName);

            if (my_Identity != null)
            {
                // set 'display' name
                setDisplayNameProperty(my_Identity,"oma.identitygroup.biws.group.display.name",globalrootProperties);
            }
        } else {
            Logger.log(2, null, "\noma.identitygroup.biws.group.name property not set. Identity was not configured.");
        }


        // Get login userid for Solutions Admin user
        my_IdentityName =  m_ConfigurableObjectProperties.getProperty("oma.person.solutions.admin.person.name");
        if (my_IdentityName != null) {
            Logger.log(2, null, "\nProcessing properties for oma.person.solutions.admin Identity: "+my_IdentityName);
            my_Identity = getIdentity(m_mdFactory,m_mdObjectStore,my_IdentityName);
            if (my_Identity != null) {
                // set 'display' name
                setDisplayNameProperty(my_Identity,"oma.person.solutions.admin.display.name",globalrootProperties);

                // set Userid
                loginUserID = retrievepreferredLoginfromIdentity(my_Identity,m_ConfigurableObjectProperties.getProperty("oma.person.solutions.admin.login.userid"),metadataAuthDomain,authProviderDomain_SASPW_Alias,false);

                if (loginUserID != null) {
                    // set loginid into preference list
                    globalrootProperties.put("oma.person.solutions.admin.login.userid",loginUserID);
                }
                if (userAuthDomainName != null) {
                    // set authdomain into preference list
                    globalrootProperties.put("oma.person.solutions.admin.login.authdomain",userAuthDomainName);
                }
            }
        } else {
            Logger.log(2, null, "\noma.person.solutions.admin.person.name property not set. Identity not configured.");
        }

        // Get login userid for solutions jdbc Identitys
       String SOULTIONS_JDBC_PERSON_NAME_DEFAULT = "Solutions Host User";
       // With a default supplied, getProperty never returns null here, so the else branch below is
       // not reached.
       my_IdentityName =  m_ConfigurableObjectProperties.getProperty("solutions.jdbc.user.person.name",SOULTIONS_JDBC_PERSON_NAME_DEFAULT);
        if (my_IdentityName != null) {
            Logger.log(2, null, "\nProcessing properties for solutions.jdbc Identity: "+my_IdentityName);
            my_Identity = getIdentity(m_mdFactory,m_mdObjectStore,my_IdentityName);
            if (my_Identity != null)
            {
                // set 'display' name
                setDisplayNameProperty(my_Identity,"solutions.jdbc.user.display.name",globalrootProperties);

                // set Userid
                loginUserID = retrievepreferredLoginfromIdentity(my_Identity,m_ConfigurableObjectProperties.getProperty("solutions.jdbc.userid"),metadataAuthDomain,authProviderDomain_SASPW_Alias,false);

                if (loginUserID != null) {
                    // set loginid into preference list
                    globalrootProperties.put("solutions.jdbc.userid",loginUserID);
                }
                if (userAuthDomainName != null) {
                    // set authdomain into preference list
                    globalrootProperties.put("solutions.jdbc.user.authdomain.name",userAuthDomainName);
                }
            } else {
                Logger.log(2, null, "\nNo identity with name '"+my_IdentityName+"' found. Identity not configured.");
            }
        } else {
            Logger.log(2, null, "\noma.person.solutions.admin.person.name property not set. Identity not configured.");
        }

        return globalrootProperties;
    }



    // Sets the display name of the Identity into the given property,
    // or blanks the property out if it cannot be read from metadata
    private void setDisplayNameProperty(Identity my_Identity,String propertyName,Properties globalrootProperties) {
        String my_identityDisplayName = null;
        try {
            my_identityDisplayName = my_Identity.getDisplayName();
            if (my_identityDisplayName != null) {
                globalrootProperties.put(propertyName,my_identityDisplayName);
                Logger.log(2, null, "Setting  "+propertyName+"="+my_identityDisplayName);
            }
        } catch (java.rmi.RemoteException e) {
            Logger.log(2, null, "Unable to retrieve DisplayName from metadata so blanking out property "+propertyName);
            globalrootProperties.put(propertyName,"");
        }
    }


    // Asks the metadata server security interface for the SASPW auth domain alias
    private String getSASPW_authPD_Alias( MdFactory my_mdFactory) {
        MdOMRConnection m_MdOMRConnection = null;
        ISecurity_1_1 m_ISecurity_1_1 = null;
        VariableArray2dOfStringHolder m_ISecurity_output = new VariableArray2dOfStringHolder();
        try {
            m_MdOMRConnection = my_mdFactory.getConnection();
            m_ISecurity_1_1 = m_MdOMRConnection.MakeISecurityConnection(m_MdOMRConnection.getCMRHandle());
            String[][] dummy = { { "" }, { "" } };
            m_ISecurity_1_1.GetInfo("SASPW_Alias", "", dummy, m_ISecurity_output);
        } catch (Exception e) {
            Logger.log(0, null, "WARNING: Exception thrown while trying to getSASPW_AuthPD_Alias");
        }
        return (m_ISecurity_output.value != null) ? m_ISecurity_output.value[0][1] : null;
    }

    /**
     * Returns the first Identity whose Name matches, or null if none matches, the name is null or
     * empty, or the query throws. Exceptions are logged, not rethrown.
     */
    private static Identity getIdentity(MdFactory m_mdFactory, MdObjectStore m_mdObjectStore, String my_IdentityName) {
        Identity my_Identity = null;
        if ((my_IdentityName != null) && (my_IdentityName.length() > 0)) {
            try {
                String m_repositoryFQID = "";
                int flags = 8600;
                // The name is placed unescaped inside single quotes in the XMLSelect search
                // expression.
                String xmlSelect = "<XMLSelect search=\"*[@Name='" + my_IdentityName + "']\"/>";
                java.util.List objectsList = m_mdFactory.getOMIUtil().getMetadataObjectsSubset(m_mdObjectStore, m_repositoryFQID, "Identity", flags, xmlSelect);
                if ((objectsList != null) && (objectsList.size() > 0)) {
                    my_Identity = (Identity)objectsList.get(0);
                } else {
                    Logger.log(2, null, "Could not find  Identity: " + my_IdentityName);
                }
            } catch (Exception e) {
                Logger.log(2, null, "Search for Identity threw exception with message: " + e.getMessage());
                Logger.log(2, null, "   m_mdFactory: " + m_mdFactory);
                Logger.log(2, null, "Search for Identity threw exception with String: " + e.toString());
            }
        }
        return my_Identity;
    }


    /**
     * Retrieves Configurable Object Text Store properties based on the "whichProps" param
     * which may be "all" "public" or "private"
     * @param configurableObject
     * @param whichProps
     * @return configurableObjectProperties
     */
    public static Properties getPropertiesfromConfigurableObj(Root configurableObject, String whichProps) {
        String PUBLIC_TEXT_STORE_NAME = "Public Configuration Properties";
        String PRIVATE_TEXT_STORE_NAME = "Private Configuration Properties";
        // Any exception while walking the notes is logged, and whatever was collected so far is
        // returned.
        Properties configurableObjectProperties = new Properties();
        TextStore textStore = null;

        try {
            AssociationList al = configurableObject.getNotes();
            Iterator it = al.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (!(o instanceof TextStore)) {
                    continue;
                }
                textStore = (TextStore)o;
                // add public if requested
                if ((whichProps.equalsIgnoreCase("All") || whichProps.equalsIgnoreCase("Public")) && textStore.getName().equals(PUBLIC_TEXT_STORE_NAME)) {
                    Properties storedProps = createPropertiesfromStoredText(textStore);
                    if (storedProps != null) {
                        configurableObjectProperties.putAll(storedProps);
                    }

                // add private if requested
                } else if ((whichProps.equalsIgnoreCase("All") || whichProps.equalsIgnoreCase("Private")) && textStore.getName().equals(PRIVATE_TEXT_STORE_NAME)) {
                    Properties storedProps = createPropertiesfromStoredText(textStore);
                    if (storedProps != null) {
                        configurableObjectProperties.putAll(storedProps);
                    }
                }
            }
            if (textStore == null) {
                Logger.log(2, null, "No TextStore objects found associated with configurable object: " + configurableObject.getName());
            }
        } catch (Exception e) {
            Logger.log(0, null, "Error getting text store: " + e.getMessage());
            Logger.log(0, null, "   configurableObject: " + configurableObject);
        }

        return configurableObjectProperties;
    }

    /**
     * Retrieves property names and values from a text store
     * @param textStore
     * @return props, or null if the stored text could not be read
     */
    public static Properties createPropertiesfromStoredText(TextStore textStore) {
        Properties props = new Properties();
        try {
            String storedTextAttribute = textStore.getStoredText();
            StringReader reader = new StringReader(storedTextAttribute);
            PropertyMap myProperties = new PropertyMap();
            myProperties.load(reader);
            // create a Properties object containing the properties and values retrieved
            Iterator iterator = myProperties.getPropertyIterator();
            while (iterator.hasNext()) {
                String propName = (String)iterator.next();
                String propValue = myProperties.getProperty(propName);
                props.put(propName, propValue);
            }
        } catch (Exception e) {
            Logger.log(0, null, "Error retrieving text from TextStore: " + e.getMessage());
            Logger.log(0, null, " TextStore: " + textStore);
            props = null;
        }
        return props;
    }

    // Returns the login user ID for the Identity: an enabled internal login (unless externalsonly or no alias),
    // else the external login in the preferred auth domain, else the one matching the preferred user ID,
    // else the last external login found. Sets userAuthDomainName from the chosen external login.
    public static String retrievepreferredLoginfromIdentity(Identity myIdentity, String preferredUserID, String preferredAuthDomain, String saspw_authPD_Alias, boolean externalsonly) {

        String foundUserID = null;
        String identityName = null;

        // reset; set again from the auth domain of the chosen login
        userAuthDomainName = null;

        InternalLogin myInternalLogin = null;
        java.util.List loginsList = null;
        Login mylogin = null;

        try {
            identityName = myIdentity.getName();
        } catch (Exception e) {
            // log exception
            Logger.log(2, null, "Error getting Name for Identity"+e.getMessage());
            return null;
        }

        // Look for InternalLogin
        int isDisabled = 1;
        if (!externalsonly) {
            try {
                myInternalLogin = myIdentity.getInternalLoginInfo();
                isDisabled = myInternalLogin.getIsDisabled();
            } catch (Exception e) {
                // log exception
                Logger.log(0, null, "No InternalLogin objects associated with Identity "+identityName);
            }
        }

        if ((myInternalLogin != null) && (isDisabled == 0) && (saspw_authPD_Alias != null)) {
            // Built from the identity name and the alias, e.g. identity "Admin" with alias "X"
            // gives "Admin@X". No auth domain is set on this path.
            foundUserID = identityName+"@"+saspw_authPD_Alias;
            // A side effect visible to getModeledProperties through the static field.
            userAccountType = "internal";
            Logger.log(2, null, "Found valid InternalLogin for "+identityName+" so returning Login UserID = "+foundUserID);
            return foundUserID;
        }

        // choose among the external logins
        boolean foundpreferred = false;
        boolean foundBasedOnAuthDomain = false;

        try {
            loginsList = myIdentity.getLogins();
        } catch (Exception e) {
            // log exception
            Logger.log(2, null, "Warning:  Returning orginal property value since no Login objects were associated with Identity"+identityName);
            return null;
        }
        // If there is no preferred auth domain, both searches are skipped and foundUserID stays
        // null. The overload below therefore returns only internal logins.
        if ((loginsList != null) && (loginsList.size() > 0) && (preferredAuthDomain != null)) {
            // search for first external login with matching auth domain
            Iterator loginiter = loginsList.iterator();
            while (loginiter.hasNext()) {
                // Both foundUserID and mylogin are left pointing at the last login examined. When
                // nothing matches, that last login supplies the result and its auth domain.
                mylogin = (Login)loginiter.next();
                try {
                    foundUserID = mylogin.getUserID();
                } catch (java.rmi.RemoteException e) {
                    Logger.log(0, null, "Warning:  Unable to get associated Userid for Identity " + identityName);
                }

                try {
                    AuthenticationDomain domain = mylogin.getDomain();
                    if (domain != null && domain.getName() != null && domain.getName().equalsIgnoreCase(preferredAuthDomain) ) {
                        foundBasedOnAuthDomain = true;
                        break;
                    }
                } catch (Exception e) {
                    // log exception
                    Logger.log(2, null, "Error retrieving authentication domaind for UserID "+foundUserID);
                }
            }
            // The user ID search runs only when no login matched the auth domain. It starts over
            // from the first login.
            if (!foundBasedOnAuthDomain) {
                // search for first external login with the same userid value
                loginiter = loginsList.iterator();
                while (loginiter.hasNext()) {
                    mylogin = (Login)loginiter.next();
                     try {
                        foundUserID = mylogin.getUserID();
                     } catch (java.rmi.RemoteException e) {
                        Logger.log(0, null, "Warning:  Unable to get associated Userid for Identity " + identityName);
                     }
                     // With no match, the loop ends on the last login, and its user ID is what
                     // gets returned.
                     if (foundUserID != null && foundUserID.equalsIgnoreCase(preferredUserID)) {
                         foundpreferred = true;
                         break;
                     }
                }
            }
        }

        // A null result tells the caller to leave its own configured property unchanged.
        if (foundUserID == null) {
            Logger.log(2, null, "Warning:  No Login UserID found in metadata for Identity: "+identityName);
        } else {
            if (foundpreferred) {
                Logger.log(2, null, "Found the originally configured or migrated external UserID: "+foundUserID);
            } else {
                Logger.log(2, null, "Originally configured or migrated external UserID "+preferredUserID+" could not be found so returning substitute: "+foundUserID);
            }
            // Get auth domain
            AuthenticationDomain myauthdomain = null;
            try {
                // mylogin is the matched login, or the last one iterated, so the auth domain
                // always belongs to the same login as the returned user ID.
                myauthdomain = mylogin.getDomain();
                userAuthDomainName = myauthdomain.getName();
            } catch (Exception e) {
                // log exception
                Logger.log(2, null, "No AuthenticationDomains were associated with UserID "+foundUserID);
            }
            if (myauthdomain != null) {
               Logger.log(2, null, "Returning associated authdomain "+userAuthDomainName);
            }
        }
        return foundUserID;
    }



    // Same as above without a preferred auth domain
    public static  String retrievepreferredLoginfromIdentity(Identity myIdentity, String preferredUserID, String saspw_authPD_Alias, boolean externalsonly) {
      return retrievepreferredLoginfromIdentity(myIdentity, preferredUserID, null, saspw_authPD_Alias,externalsonly);
    }

}
