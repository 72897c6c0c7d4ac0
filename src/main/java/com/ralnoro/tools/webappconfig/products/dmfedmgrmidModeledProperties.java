package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.util.List;
import java.util.Properties;

/**
 * This class retrieves all the modeled properties for the dmfedmgrmid
 * web application for the given deployable.
 * <p>
 * This class does not retrieve ALL the properties modeled for the given web 
 * application, rather it gets all the modeled properties for the particular WAR
 * file that will be configured.
 */
public class dmfedmgrmidModeledProperties extends VaBaseModeledProperties
{
	private ConnectionAntProperties _connectionAntProperties = new ConnectionAntProperties("dmfedmgrmid.protocol", "dmfedmgrmid.host", "dmfedmgrmid.port", "dmfedmgrmid.url");
	
	private static List _propData = null;
	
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
	
		// Reset on every call, because a previous call may have left the rest-specific keys in
		// place.
		_connectionAntProperties = new ConnectionAntProperties("dmfedmgrmid.protocol", "dmfedmgrmid.host", "dmfedmgrmid.port", "dmfedmgrmid.url");

		// The base lookup reads whichever connection keys are current, so the field must be
		// assigned before each call to super.
		Properties retval = super.getModeledProperties(root);

		// Derive the context root from the modeled URL
		retval.setProperty("dmfedmgrmid.contextroot", super.getContextRootFromURI(retval.getProperty("dmfedmgrmid.url")));
		String dmfedmgrmid_rest_classid = "dmfedmgrmid.rest";
		Root fsm_rest_swc_root = ProdHelper.getRootByClassIdentifier( root, "SoftwareComponent", dmfedmgrmid_rest_classid );
		
		if( null != fsm_rest_swc_root )
		{
			// Switches the connection keys so the second base call writes the rest.* properties.
			// The field keeps the rest keys after this call.
			_connectionAntProperties = new ConnectionAntProperties( "dmfedmgrmid.rest.protocol", "dmfedmgrmid.rest.host", 
					                                                "dmfedmgrmid.rest.port", "dmfedmgrmid.rest.url" );
			
			Properties retval_rest = super.getModeledProperties(fsm_rest_swc_root);
			retval_rest.setProperty("dmfedmgrmid.rest.contextroot", super.getContextRootFromURI(retval_rest.getProperty("dmfedmgrmid.rest.url")));
			// The rest values are merged over the main ones; the key sets differ, so nothing is
			// overwritten.
			retval.putAll( retval_rest );
			
		}
		else
		{
            // A missing rest component is only logged; the main properties are still returned.
            Logger.log( 0, null, "FSM Rest SoftwareComponent was not found with classid '" + dmfedmgrmid_rest_classid + "'" );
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
}
