/*
 * Builds one property set for a web application that bundles three service components plus a
 * shared vacommon component. It finds each component by class identifier under the supplied root
 * and merges their base modeled properties in a fixed order. Because each putAll overwrites
 * existing keys, later merges win, and the supplied root's own properties are merged last. A
 * geomap protocol read from a metadata Property is also set. When the bits component is missing,
 * nothing is built and null is returned.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The Ant property post-processor for the bisrvmid web application.
 * 
 * Special handling for bisrvmid
 * The bisrvmid webapp indirectly supports 3 services: /bits, /las, and /link
 * 
 * As a deployed component group, there will be bits_root, las_root, and link_root
 * Each of these Software Components supplies its own properties, which are merged here.
 * 
 */
public class bisrvmidModeledProperties extends VaBaseModeledProperties {
	private static ConnectionAntProperties _connectionAntProperties = null;
	private static List _propData = null;
	
	public bisrvmidModeledProperties() {
	}

    public Properties getModeledProperties(Root root) {
        Root bits_root = null;
        Root las_root = null;
        Root link_root = null;
        Root vacommon_root = null;
        Properties retval = null;
        
        // Each lookup searches SoftwareComponent objects by class identifier, and any of the four
        // can come back null.
        bits_root = ProdHelper.getRootByClassIdentifier(root, "SoftwareComponent", "bisrvmid-bits");
        las_root = ProdHelper.getRootByClassIdentifier(root, "SoftwareComponent", "bisrvmid-las");
        link_root = ProdHelper.getRootByClassIdentifier(root, "SoftwareComponent", "bisrvmid-link");
        vacommon_root = ProdHelper.getRootByClassIdentifier(root, "SoftwareComponent", "vacommon");
        // Only bits_root gates the work, so when it is null the method returns null and leaves
        // both static fields as the previous call left them.
        if ( bits_root != null ) {
        	// This first base call runs before the static fields are set for this call, so it sees
        	// the values left by an earlier call, or null on the first call.
        	retval = super.getModeledProperties(root);
        	
            // establish connection properties
    		_connectionAntProperties = new ConnectionAntProperties(
    				"webapp.bisrvmid.protocol",
    				"webapp.bisrvmid.host",
    				"webapp.bisrvmid.port",
    				"webapp.bisrvmid.url"
    		);
    		
    		// define property data for bisrvmid
            _propData = new ArrayList();
            // Maps source names to Ant properties: guest access uses the bisrvmid prefix and the
            // other three use the vacommon prefix.
            _propData.add(new PropertyData("App.AllowGuest", "bisrvmid.guest.access.is_enabled" ));
            _propData.add(new PropertyData("va.baseSchedulingFolder", "vacommon.schedule.distribution.folder" ));
            _propData.add(new PropertyData("va.SASGeomapEsriURL", "vacommon.esri.url" ));
            _propData.add(new PropertyData("va.AuditingEnabled", "vacommon.auditing.is_enabled" ));
        	
        	// get the vacommon props
            Properties vacommonProps = super.getModeledProperties(vacommon_root);
            // Keys from vacommon overwrite the same keys from the first base call, and the
            // component merges below can overwrite them again.
            retval.putAll(vacommonProps);
        	
    		// get properties from bits
	        Properties bitsProps = super.getModeledProperties(bits_root);
	        retval.putAll(bitsProps);
	        // All three context roots come from the same webapp.bisrvmid.url key, read right after
	        // each merge. A component that supplies that key changes the context root of itself
	        // and of the components merged after it.
	        retval.setProperty ("webapp.bits.contextroot", super.getContextRootFromURI ( retval.getProperty("webapp.bisrvmid.url") ) );

        	// get properties from las
	        Properties lasProps = super.getModeledProperties(las_root);
	        retval.putAll(lasProps);
	        retval.setProperty ("webapp.las.contextroot", super.getContextRootFromURI ( retval.getProperty("webapp.bisrvmid.url") ) );

        	// get properties from link
	        Properties linkProps = super.getModeledProperties(link_root);
	        retval.putAll(linkProps);
	        retval.setProperty ("webapp.link.contextroot", super.getContextRootFromURI ( retval.getProperty("webapp.bisrvmid.url") ) );
	        
	        
	        // Get the communication protocol value from the va.SASGeomapCommunicationProtocol property
	        try {
		    	// The repository argument is the fixed prefix followed by the root's repository
		    	// ID, as the subset query expects.
		    	String repository = "A0000001." + root.getRepositoryID();
				com.ralnoro.metadata.remote.MdFactory factory = root.getObjectStore().getFactory();
				MdObjectStore store = (MdObjectStore) root.getObjectStore();
		    
				// The protocol is set only when exactly one matching Property exists; otherwise
				// any merged value stays.
				String geomapProtocol = getGeoProtocol("va.SASGeomapCommunicationProtocol", factory, store, repository);
				if (geomapProtocol != null) {
					retval.setProperty("vacommon.geomap.protocol", geomapProtocol);			
				}
			} catch ( RemoteException e ) {
				Logger.log ( 0, null, "RemoteException encountered - Using default value");
				e.printStackTrace();
			} catch ( MdException e) {
				Logger.log ( 0, null, "MdException encountered - Using default value");
				e.printStackTrace();
			} catch ( Throwable t ) {
				Logger.log ( 0, null, "Throwable encountered - Using default value");
				t.printStackTrace();
			}
	        
	        // add properties from supplied root last
	        retval.putAll( super.getModeledProperties( root ) );
        }
        
        return retval;
    }

    public java.util.List getPropertyData() {
        return _propData;
    }

    public ConnectionAntProperties getConnectionAntProperties() {
        return _connectionAntProperties;
    }
    
    public static String getGeoProtocol(
    		String propName,
    		MdFactory factory, 
    		MdObjectStore store, 
    		String repository) throws java.rmi.RemoteException, MdException {
		String protocolValue = null;
		int my_flags = 385;
    	
		String strSelect;
		strSelect = "<XMLSELECT search=\"Property[@Name='" + propName + "']\" />";
		
		Logger.log ( 2, null, "Filter was: " + strSelect + " for Property" + propName);
       	
		List<Property> list = factory.getOMIUtil().getMetadataObjectsSubset ( store, repository, "Property", my_flags, strSelect );
    	if ( list != null && list.size() == 1) {
    		Property property = list.get(0);
    		protocolValue = property.getDefaultValue();
	    	Logger.log ( 2, null, "For property " + propName + " using value: " + protocolValue);
      	} else {
      		Logger.log ( 2, null, "No single Property found for " + propName + " identifer. Using textstore values");
    	}
    	return protocolValue;
    }   
}
