/*
 * Builds the hpriskmid properties from the inherited lookup and adds hpriskmid.contextroot from
 * the hpriskmid.url value; unlike the webapp-prefixed products, its keys have no webapp. prefix.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class hpriskmidModeledProperties extends VaBaseModeledProperties {
  private static ConnectionAntProperties _connectionAntProperties = null;

  private static List _propData = null;

  public Properties getModeledProperties(Root root) {
    // Created on each call, so getConnectionAntProperties returns null until getModeledProperties
    // has run at least once.
    _connectionAntProperties = new ConnectionAntProperties("hpriskmid.protocol", "hpriskmid.host", "hpriskmid.port", "hpriskmid.url");
    _propData = new ArrayList();
    Properties retval = super.getModeledProperties(root);
    // Must follow the super call, because the URL is read from the result that call returned.
    retval.setProperty("hpriskmid.contextroot", super.getContextRootFromURI(retval.getProperty("hpriskmid.url")));
    return retval;
  }

  public List getPropertyData() {
    return _propData;
  }

  public ConnectionAntProperties getConnectionAntProperties() {
    return _connectionAntProperties;
  }
}
