/*
 * Looks up one metadata object of a given type in the repository of a given Root, filtering on
 * either its Name or its ClassIdentifier through an XMLSelect query. Both lookups return the first
 * object found, or null when nothing matches or any exception occurs. Failures are only logged, so
 * callers must check for null.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.util.List;

public class ProdHelper {

	public static com.ralnoro.metadata.remote.Root getRootBeginningWith (Root root, String objType, String nameStartsWith) {
		
		com.ralnoro.metadata.remote.Root found_root = null;
		
		try {
			
			MdStore objStore = root.getObjectStore();
			String reposID = "A0000001."
					+ root.getRepositoryID();
			
			// The type and value go straight into the query text. For example, type Foo and value
			// Bar give <XMLSelect search="Foo[@Name =: 'Bar']" />.
			String xmlSelect = "<XMLSelect search=\"" + objType + "[@Name =: '" + nameStartsWith + "']\" />" ;
			
			MdOMIUtil util = objStore.getFactory().getOMIUtil();

		    List objects = util.getMetadataObjectsSubset(objStore, reposID, objType, 396, xmlSelect);
		    
		    if (objects != null && objects.size() > 0) {
		    	// If several objects match, only the first in the returned list is kept.
		    	found_root = (com.ralnoro.metadata.remote.Root)objects.get(0);
		    }
		    else {
		    	Logger.log(1, null, "Couldn't find metadata object whose name begins with \"" + nameStartsWith + "\" of type \"" + objType +"\"");
		    }
			
		}
		catch (Exception e) {
			Logger.log(0, null, "EXCEPTION occurred : " + e.getMessage());
		}
		
		return found_root;
	}
	
	public static com.ralnoro.metadata.remote.Root getRootByClassIdentifier (Root root, String objType, String classIdentifier) {
		
		com.ralnoro.metadata.remote.Root found_root = null;
		
		try {
			
			MdStore objStore = root.getObjectStore();
			String reposID = "A0000001."
					+ root.getRepositoryID();
			
			// Same lookup as above, except that the filter compares ClassIdentifier with = instead
			// of Name.
			String xmlSelect = "<XMLSelect search=\"" + objType + "[@ClassIdentifier = '" + classIdentifier + "']\" />" ;
			
			MdOMIUtil util = objStore.getFactory().getOMIUtil();

		    List objects = util.getMetadataObjectsSubset(objStore, reposID, objType, 396, xmlSelect);
		    
		    if (objects != null && objects.size() > 0) {
		    	found_root = (com.ralnoro.metadata.remote.Root)objects.get(0);
		    }
		    else {
		    	Logger.log(1, null, "Couldn't find metadata object whose class identifier is \"" + classIdentifier + "\" of type \"" + objType +"\"");
		    }
			
		}
		catch (Exception e) {
			Logger.log(0, null, "EXCEPTION occurred : " + e.getMessage());
		}
		
		return found_root;
	}
	
}
