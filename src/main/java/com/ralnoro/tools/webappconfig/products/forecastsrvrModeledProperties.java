/*
 * Builds the forecastsrvr properties by running the inherited lookup and then adding a context
 * root derived from the webapp.forecastsrvr.url value that lookup returned; the connection
 * property names are set once, when the class loads.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class forecastsrvrModeledProperties extends VaBaseModeledProperties {

  private static ConnectionAntProperties _connectionAntProperties =
  new ConnectionAntProperties("webapp.forecastsrvr.protocol","webapp.forecastsrvr.host","webapp.forecastsrvr.port","webapp.forecastsrvr.url");
  
  private static List _propData = null;

  public Properties getModeledProperties(Root root) {
    // Replaced before the super call, so getPropertyData returns this call's list, empty here,
    // both during and after that call.
    _propData = new ArrayList();
    Properties retval = super.getModeledProperties(root);
    retval.setProperty("webapp.forecastsrvr.contextroot", super.getContextRootFromURI(retval.getProperty("webapp.forecastsrvr.url")));
    return retval;
  }

  public List getPropertyData() {
    return _propData;
  }

  public ConnectionAntProperties getConnectionAntProperties() {
    return _connectionAntProperties;
  }
}
