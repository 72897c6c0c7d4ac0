/*
 * Builds the forwebmid properties from the inherited lookup and adds webapp.forwebmid.contextroot,
 * derived from the webapp.forwebmid.url value that lookup returned; the connection property names
 * are fixed when the class loads.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class forwebmidModeledProperties extends VaBaseModeledProperties {
  private static ConnectionAntProperties _connectionAntProperties =
  new ConnectionAntProperties("webapp.forwebmid.protocol","webapp.forwebmid.host","webapp.forwebmid.port","webapp.forwebmid.url");

  private static List _propData = null;

  public Properties getModeledProperties(Root root) {
    _propData = new ArrayList();
    Properties retval = super.getModeledProperties(root);
    // Reads the URL from the result the super call just returned, so it must come after that call;
    // the context root key is added alongside the inherited values.
    retval.setProperty("webapp.forwebmid.contextroot", super.getContextRootFromURI(retval.getProperty("webapp.forwebmid.url")));
    return retval;
  }

  public List getPropertyData() {
    return _propData;
  }

  public ConnectionAntProperties getConnectionAntProperties() {
    return _connectionAntProperties;
  }
}
