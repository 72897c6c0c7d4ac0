package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

/**
 * This class retrieves all the modeled properties for the enfcmid
 * web application for the given deployable.
 * <p>
 * This class does not retrieve ALL the properties modeled for the given web 
 * application, rather it gets all the modeled properties for the particular WAR
 * file that will be configured.
 */
public class enfcmidModeledProperties extends WebappBaseModeledProperties
{
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;
	private static String ENFC_AUTHD = "EnergyForecastingDBAuth";

	/**
	 * Helper method to retrieve all the modeled properties from
	 * the metadata configuration.  This method looks at properties that were modeled
	 * ONLY for the root that this model views.
	 * @param root The root metadata object for the object model
	 * @return All the modeled properties for this metadata object, if the object 
	 *         did not have any modeled properties, the returned Properties object 
	 *         will contain no properties.
	 */ 
	public Properties getModeledProperties(Root root)
	{
		// Nothing here sets the connection keys or property data, so the base class sees null from
		// both getters.
		Properties retval = super.getModeledProperties(root);
		try {
			retval.setProperty("enfcsvrc.db.userid", getLoginIDForAuthd(ENFC_AUTHD, root));
		} catch (Exception e) {
			Logger.log(0, null, "Exception encountered retrieving login");
			e.printStackTrace();
		}
		
		return retval; 
	}

	@Override
	public List getPropertyData() {
		return _propData;
	}

	@Override
	public ConnectionAntProperties getConnectionAntProperties() {
		return _connectionAntProperties;
	}
	
	/// <summary>
	/// gets loginID for login associated with authd
	/// </summary>
	/// <param name="authd">name of authdomain to search for</param>
	/// <param name="root"> Software Component from which to get repository ID</param>
	/// <returns>UserID of found login or "efdbadmin" if none found</returns>
	public static String getLoginIDForAuthd(String authd, Root root) throws MdException, RemoteException {
		// Falls back to "efdbadmin" unless exactly one login matches; zero matches or several both
		// use the default.
		String returnedLogin = "efdbadmin";
		String repository = "A0000001." + root.getRepositoryID();
		MdFactory factory = root.getObjectStore().getFactory();
		MdObjectStore store = (MdObjectStore) root.getObjectStore();
		
		int my_flags = 392;
		
		// The domain name is placed straight into the search text, so a name containing a quote
		// would break the filter.
		String filter = "<XMLSelect search=\"Login[Domain/AuthenticationDomain[@Name='" + authd + "']]\" />";
		Logger.log(2, null, new StringBuilder().append("Filter was: ").append(filter).append(" for type").append ("Login").toString());
		List<Root> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repository, "Login", my_flags, filter);
		if (list == null || list.size() != 1)
			Logger.log(2, null, "No login found, defaulting to efdbadmin");
		else
		{
			Login login = (Login) list.get(0);
			returnedLogin = login.getUserID();
			Logger.log(2, null, "For Login " + login.getName() + " using loginID:" + returnedLogin);
		}
		
		return returnedLogin;
	}

}
