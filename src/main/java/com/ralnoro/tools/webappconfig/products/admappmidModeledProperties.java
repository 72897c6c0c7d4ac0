/*
 * Supplies modeled properties for the webapp.admappmid keys. It points the static key holder at
 * .protocol, .host, .port and .url, lets the superclass fill them in, and then adds .contextroot
 * from the url and .framework.url built from all four values. getPropertyData returns null.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.List;
import java.util.Properties;

public class admappmidModeledProperties extends VaBaseModeledProperties {

    private static ConnectionAntProperties _connectionAntProperties = null;

    private static List _propData = null;

    public Properties getModeledProperties(Root root) {
        _connectionAntProperties = new ConnectionAntProperties("webapp.admappmid.protocol", "webapp.admappmid.host", "webapp.admappmid.port", "webapp.admappmid.url");
        
        Properties retval = super.getModeledProperties(root);

        retval.setProperty("webapp.admappmid.contextroot", super.getContextRootFromURI(retval.getProperty("webapp.admappmid.url")));
        
        StringBuilder fullUrl = new StringBuilder();
        
        fullUrl.append(retval.getProperty("webapp.admappmid.protocol")).append("://").append(retval.getProperty("webapp.admappmid.host")).append(":")
        .append(retval.getProperty("webapp.admappmid.port")).append(retval.getProperty("webapp.admappmid.url"));
        
        retval.setProperty("webapp.admappmid.framework.url", fullUrl.toString());
        return retval;
    }
    
    public List getPropertyData() {
	    return _propData;
	}
	public ConnectionAntProperties getConnectionAntProperties() {
		return _connectionAntProperties;
	}
}
