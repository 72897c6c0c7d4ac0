/*
 * Supplies the birepserv web application with a fixed property data list and otherwise returns the
 * base modeled properties unchanged.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.Properties;

/**
 * The Ant property post-processor for the birepserv web application.
 */
public class birepservModeledProperties extends WebappBaseModeledProperties {
    /**
     * The list is filled once by the static initializer and shared by every instance.
     * getPropertyData returns this same list object on every call.
     */
    private static final java.util.List _propData = new java.util.ArrayList();

    static {
        _propData.add(new PropertyData("logConfigPath", "webapp.birepserv.logconfigloc.path" ));
    }

    public java.util.List getPropertyData() {
        return _propData;
    }
    
    /**
     * No properties are added or changed here; the result is exactly the base set.
     */
    public Properties getModeledProperties(Root root) {
        Properties retval = super.getModeledProperties( root );

        return retval;
    }
}
