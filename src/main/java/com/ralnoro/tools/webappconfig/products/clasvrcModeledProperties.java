/*
 * Resolves SAS libraries in the metadata repository from librefs and turns them into database
 * configuration properties. getModeledProperties reads the librefs (and the BDM database type)
 * from the base-class result, looks up each libref with getLibraryWithLibref, and fills a new
 * Properties object with the library names. Only when the BDM type is not "SAS" does it also
 * record BDM login details, schema names and a host. Library lookups go through
 * findMetadataObjects. getDatabaseSchema and getPropertyByPropertyName search a library's own
 * associations and properties, keeping the first match.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASClientConnection;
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

public class clasvrcModeledProperties extends WebappBaseModeledProperties {
	private static final String SAS = "SAS";

	private static final String CLASVRC_APDM_LIBREF = "clasvrc.apdm.libref";
	private static final String CLASVRC_BDM_DATABASE_TYPE = "clasvrc.cla.bdm.dbms.type";
	private static final String CLASVRC_ANI_LIBREF = "clasvrc.analytics.inter.libref";
	private static final String CLASVRC_ANO_LIBREF = "clasvrc.analytics.output.libref";
	private static final String CLASVRC_BDI_LIBREF = "clasvrc.bdm.intermediate.libref";
	private static final String CLASVRC_BDO_LIBREF = "clasvrc.bdm.output.libref";

	private static final String DBMS_APDM_LIBREF_PROPERTY = "data.clasvrc.dbms.apdm.libref";
	private static final String DBMS_APDM_LIBNAME_PROPERTY = "data.clasvrc.dbms.apdm.libname";
	private static final String DBMS_APDM_DATABASE_PROPERTY = "data.clasvrc.dbms.apdm.database.name";
	private static final String DBMS_APDM_USERID_PROPERTY = "data.clasvrc.dbms.apdm.userid";
	private static final String DBMS_APDM_DOMAIN_PROPERTY = "data.clasvrc.dbms.apdm.domain";
	private static final String DBMS_BDM_TYPE_PROPERTY = "data.clasvrc.dbms.bdm.type";
	private static final String DBMS_BDM_USERID_PROPERTY = "data.clasvrc.dbms.bdm.userid";
	private static final String DBMS_BDM_DOMAIN_PROPERTY = "data.clasvrc.dbms.bdm.domain";
	private static final String DBMS_BDM_HOST_PROPERTY = "data.clasvrc.dbms.bdm.host";
	private static final String DBMS_ANI_LIBREF_PROPERTY = "data.clasvrc.dbms.ani.libref";
	private static final String DBMS_ANI_LIBNAME_PROPERTY = "data.clasvrc.dbms.ani.libname";
	private static final String DBMS_ANI_SCHEMA_PAROPERTY = "data.clasvrc.dbms.ani.schema.name";
	private static final String DBMS_ANO_LIBREF_PROPERTY = "data.clasvrc.dbms.anop.libref";
	private static final String DBMS_ANO_LIBNAME_PROPERTY = "data.clasvrc.dbms.anop.libname";
	private static final String DBMS_ANO_SCHEMA_PAROPERTY = "data.clasvrc.dbms.anop.schema.name";
	private static final String DBMS_BDI_LIBREF_PROPERTY = "data.clasvrc.dbms.bdmi.libref";
	private static final String DBMS_BDI_LIBNAME_PROPERTY = "data.clasvrc.dbms.bdmi.libname";
	private static final String DBMS_BDI_SCHEMA_PAROPERTY = "data.clasvrc.dbms.bdmi.schema.name";
	private static final String DBMS_BDO_LIBREF_PROPERTY = "data.clasvrc.dbms.bdmop.libref";
	private static final String DBMS_BDO_LIBNAME_PROPERTY = "data.clasvrc.dbms.bdmop.libname";
	private static final String DBMS_BDO_SCHEMA_PAROPERTY = "data.clasvrc.dbms.bdmop.schema.name";

	private static final String POSTGRES_DATABASE_PROPERTYNAME = "DATABASE";
	private static final String TERADATA_HOST_PAROPERTYNAME = "SERVER";

	/**
	 * Built once by the static block, shared by every instance, and handed out as-is by
	 * getPropertyData. Each pair's second value is the key later read from the base-class result
	 * in getModeledProperties.
	 */
	private static final List _propData = new ArrayList();

	static {
        _propData.add(new PropertyData(CLASVRC_APDM_LIBREF, DBMS_APDM_LIBREF_PROPERTY));
		_propData.add(new PropertyData(CLASVRC_BDM_DATABASE_TYPE, DBMS_BDM_TYPE_PROPERTY));
		_propData.add(new PropertyData(CLASVRC_ANI_LIBREF, DBMS_ANI_LIBREF_PROPERTY));
		_propData.add(new PropertyData(CLASVRC_ANO_LIBREF, DBMS_ANO_LIBREF_PROPERTY));
		_propData.add(new PropertyData(CLASVRC_BDI_LIBREF, DBMS_BDI_LIBREF_PROPERTY));
		_propData.add(new PropertyData(CLASVRC_BDO_LIBREF, DBMS_BDO_LIBREF_PROPERTY));
	}

	public List getPropertyData() {
		return _propData;
	}
/*
 *  (non-Javadoc)
 * @see com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties#getModeledProperties(com.ralnoro.metadata.remote.Root)
 */
	public Properties getModeledProperties(Root root) {
		// Starts empty, and a key is set only when its metadata object was found. If a
		// RemoteException or MdException is thrown part-way, the keys gathered so far are still
		// returned.
		Properties retval = new Properties();
		// Outside the try block. A root that is not a SoftwareComponent fails with a
		// ClassCastException, which reaches the caller instead of being logged.
		SoftwareComponent configObject = (SoftwareComponent)root;
		// Used only as input for the librefs and the BDM type. None of its entries are copied into
		// retval.
		Properties librefProperties = super.getModeledProperties(root);
		String apdmLibref = librefProperties.getProperty(DBMS_APDM_LIBREF_PROPERTY);
		Logger.log(2, null, "Libref: \"" + apdmLibref + "\"");

		try {
			MdObjectStore mdStore = (MdObjectStore)configObject.getObjectStore();
			// The repository ID is prefixed with a fixed string before it is passed to every
			// lookup below.
			String reposId = "A0000001." + configObject.getRepositoryID();

			SASLibrary apdmLib = getLibraryWithLibref(mdStore, reposId, apdmLibref);
			if (apdmLib != null) {
				retval.setProperty(DBMS_APDM_LIBNAME_PROPERTY, apdmLib.getName());
				Logger.log(2, null,  "SASLibrary: " + apdmLib.getName() );
				// The user ID and domain are set only when the library has a default login and,
				// for the domain, when that login has a domain.
				if (apdmLib.getDefaultLogin() != null) {
					retval.setProperty(DBMS_APDM_USERID_PROPERTY, apdmLib.getDefaultLogin().getUserID());
					if (apdmLib.getDefaultLogin().getDomain() != null) {
						retval.setProperty(DBMS_APDM_DOMAIN_PROPERTY, apdmLib.getDefaultLogin().getDomain().getName());
					}
				}
				List properties = apdmLib.getProperties();
				// Set only if the library has a DATABASE property with a value; the value is stored
				// with all double quotes removed.
				Property dbProperty = getPropertyByPropertyName(properties, POSTGRES_DATABASE_PROPERTYNAME);
				if (dbProperty != null && dbProperty.getDefaultValue() != null) {
					retval.setProperty(DBMS_APDM_DATABASE_PROPERTY, dbProperty.getDefaultValue().replace("\"",""));
				}
			} else {
				Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + apdmLibref);
			}
			
			// The comparison is exact and case-sensitive. Any value other than "SAS" takes the
			// full branch, which also collects logins, schemas and the host.
			String bdmType =  librefProperties.getProperty(DBMS_BDM_TYPE_PROPERTY);

			if (!bdmType.equals(SAS)) {
				// In this branch, the library found through the analytics intermediate libref
				// supplies the BDM user ID, domain and host, besides its own name and schema.
				String bdmLibref = librefProperties.getProperty(DBMS_ANI_LIBREF_PROPERTY);
				SASLibrary bdmLib = getLibraryWithLibref(mdStore, reposId, bdmLibref);
				if (bdmLib != null) {
					retval.setProperty(DBMS_ANI_LIBNAME_PROPERTY, bdmLib.getName());
					Logger.log(2, null,  "SASLibrary: " + bdmLib.getName() );
					if (bdmLib.getDefaultLogin() != null) {
						retval.setProperty(DBMS_BDM_USERID_PROPERTY, bdmLib.getDefaultLogin().getUserID());
						if (bdmLib.getDefaultLogin().getDomain() != null) {
							retval.setProperty(DBMS_BDM_DOMAIN_PROPERTY, bdmLib.getDefaultLogin().getDomain().getName());
						}
					}
					// This is the name of the first DatabaseSchema among the library's using
					// packages, or null when there is none, in which case the schema key is left
					// unset.
					String bdmSchema = getDatabaseSchema(bdmLib);
					if (bdmSchema != null) {
						// Double quotes are stripped, so a schema name stored as "\"abc\"" is
						// saved as abc.
						retval.setProperty(DBMS_ANI_SCHEMA_PAROPERTY, bdmSchema.replace("\"",""));
					}
					// The host comes from the SERVER property of the library's connection, with
					// its quotes stripped the same way as the schema.
					SASClientConnection clientConn = bdmLib.getLibraryConnection();
					List properties = clientConn.getProperties();
					retval.setProperty(DBMS_BDM_HOST_PROPERTY,
						getPropertyByPropertyName(properties, TERADATA_HOST_PAROPERTYNAME).getDefaultValue().replace("\"",""));
				} else {
					Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + bdmLibref);
				}
				
				// The remaining three libraries contribute only their name and schema. Login and
				// host are taken from the analytics intermediate library alone.
				bdmLibref = librefProperties.getProperty(DBMS_ANO_LIBREF_PROPERTY);
				bdmLib = getLibraryWithLibref(mdStore, reposId, bdmLibref);
				if (bdmLib != null) {
					retval.setProperty(DBMS_ANO_LIBNAME_PROPERTY, bdmLib.getName());
					Logger.log(2, null,  "SASLibrary: " + bdmLib.getName() );
					String bdmSchema = getDatabaseSchema(bdmLib);
					if (bdmSchema != null) {
						retval.setProperty(DBMS_ANO_SCHEMA_PAROPERTY, bdmSchema.replace("\"",""));
					}
				} else {
					Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + bdmLibref);
				}
				
				bdmLibref = librefProperties.getProperty(DBMS_BDI_LIBREF_PROPERTY);
				bdmLib = getLibraryWithLibref(mdStore, reposId, bdmLibref);
				if (bdmLib != null) {
					retval.setProperty(DBMS_BDI_LIBNAME_PROPERTY, bdmLib.getName());
					Logger.log(2, null,  "SASLibrary: " + bdmLib.getName() );
					String bdmSchema = getDatabaseSchema(bdmLib);
					if (bdmSchema != null) {
						retval.setProperty(DBMS_BDI_SCHEMA_PAROPERTY, bdmSchema.replace("\"",""));
					}
				} else {
					Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + bdmLibref);
				}
				
				bdmLibref = librefProperties.getProperty(DBMS_BDO_LIBREF_PROPERTY);
				bdmLib = getLibraryWithLibref(mdStore, reposId, bdmLibref);
				if (bdmLib != null) {
					retval.setProperty(DBMS_BDO_LIBNAME_PROPERTY, bdmLib.getName());
					Logger.log(2, null, "SASLibrary: " + bdmLib.getName());
					String bdmSchema = getDatabaseSchema(bdmLib);
					if (bdmSchema != null) {
						retval.setProperty(DBMS_BDO_SCHEMA_PAROPERTY, bdmSchema.replace("\"",""));
					}
				} else {
					Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + bdmLibref);
				}
			} else {
				// With a "SAS" BDM type, only library names are recorded for the four librefs. No
				// user ID, domain, schema or host keys are set.
				String bdmLibref = librefProperties.getProperty(DBMS_ANI_LIBREF_PROPERTY);
				SASLibrary bdmLib = getLibraryWithLibref(mdStore, reposId, bdmLibref);
				if (bdmLib != null) {
					retval.setProperty(DBMS_ANI_LIBNAME_PROPERTY, bdmLib.getName());
					Logger.log(2, null,  "SASLibrary: " + bdmLib.getName() );
				} else {
					Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + bdmLibref);
				}
				
				bdmLibref = librefProperties.getProperty(DBMS_ANO_LIBREF_PROPERTY);
				bdmLib = getLibraryWithLibref(mdStore, reposId, bdmLibref);
				if (bdmLib != null) {
					retval.setProperty(DBMS_ANO_LIBNAME_PROPERTY, bdmLib.getName());
					Logger.log(2, null,  "SASLibrary: " + bdmLib.getName() );
				} else {
					Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + bdmLibref);
				}
				
				bdmLibref = librefProperties.getProperty(DBMS_BDI_LIBREF_PROPERTY);
				bdmLib = getLibraryWithLibref(mdStore, reposId, bdmLibref);
				if (bdmLib != null) {
					retval.setProperty(DBMS_BDI_LIBNAME_PROPERTY, bdmLib.getName());
					Logger.log(2, null,  "SASLibrary: " + bdmLib.getName() );
				} else {
					Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + bdmLibref);
				}
				
				bdmLibref = librefProperties.getProperty(DBMS_BDO_LIBREF_PROPERTY);
				bdmLib = getLibraryWithLibref(mdStore, reposId, bdmLibref);
				if (bdmLib != null) {
					retval.setProperty(DBMS_BDO_LIBNAME_PROPERTY, bdmLib.getName());
					Logger.log(2, null,  "SASLibrary: " + bdmLib.getName() );
				} else {
					Logger.log(1, null, "Could not find a SAS Library with the specified libref: " + bdmLibref);
				}
			}
		} catch (RemoteException e) {
			// One try block covers every lookup, so a failure on any library skips all the
			// libraries after it. The error is logged at level 0.
			Logger.log(0, null,  "clasvrcModeledProperties: " + e.getMessage() );
		} catch (MdException e) {
			Logger.log(0, null,  "clasvrcModeledProperties: " + e.getMessage() );
		}
		return(retval);
	}

	/**
	 * 
	 * @param mdObjectStore MdObjectStore
	 * @param reposId String
	 * @param mdType String
	 * @param xmlSelect String
	 * @return List
	 * @throws MdException
	 * @throws RemoteException
	 */
	public static List findMetadataObjects(MdObjectStore mdObjectStore, String reposId, String mdType, String xmlSelect)
		throws MdException, RemoteException {
		// Goes from the store to its factory's OMI utility. Type, select string and reposId are
		// passed through, together with the fixed value 384, and the returned list is given back
		// without checks.
		MdFactory factory = mdObjectStore.getFactory();
		MdOMIUtil util = factory.getOMIUtil();
		List objectList = util.getMetadataObjectsSubset(mdObjectStore, reposId, mdType, 384, xmlSelect);
		return(objectList);
	}

	/**
	 * 
	 * @param owner
	 * @return String
	 * @throws MdException
	 * @throws RemoteException
	 */
	private String getDatabaseSchema(SASLibrary owner)
			throws RemoteException, MdException {
		// Returns the first using package that is a DatabaseSchema and stops scanning there.
		// Returns null if the library has none.
		String retval = null;

		List usingPackages = owner.getUsingPackages();
		Iterator it = usingPackages.iterator();
		while(it.hasNext()) {
			Root usingPackage = (Root)it.next();
			if (usingPackage instanceof DatabaseSchema) {
				DatabaseSchema schema = (DatabaseSchema)usingPackage;
				retval = schema.getSchemaName();
				break;
			}
		}

		return(retval);
	}
	
	private Property getPropertyByPropertyName(List properties, String propertyName)
			throws RemoteException {
		// Linear scan with an exact, case-sensitive name match. The first match wins, and null is
		// returned when no property has the name.
		Property retval = null;

		Iterator it = properties.iterator();
		while(it.hasNext()) {
			Property property = (Property)it.next();
			if (property.getPropertyName().equals(propertyName)) {
				retval = property;
				break;
			}
		}
		return(retval);
	}

	private SASLibrary getLibraryWithLibref(MdObjectStore mdObjectStore, String reposId, String libref)
			throws RemoteException, MdException {
		// The libref is inserted without change into a search on the Libref attribute. For
		// example, libref X yields <XMLSELECT Search="@Libref='X'"/>.
		String mdType = "SASLibrary";
		String xmlSelect = "<XMLSELECT Search=\"@Libref='"  + libref + "'\"/>";

		Logger.log(2, null, reposId);
		Logger.log(2, null, mdType);
		Logger.log(2, null, xmlSelect);
		List found = findMetadataObjects(mdObjectStore, reposId, mdType, xmlSelect);
		SASLibrary sasLib = null;
		// When several libraries share the libref, the first one in the returned list is used.
		// Null covers both a null list and an empty list.
		if ((found != null) && (found.size() > 0)) {
			sasLib = (SASLibrary)found.get(0);
		}
		return(sasLib);
	}
}
