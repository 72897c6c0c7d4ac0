/*
 * Builds the irmmid properties entirely through the inherited lookup, first storing this product's
 * connection property names and an empty property data list in the static fields the getters
 * return.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class irmmidModeledProperties extends WebappBaseModeledProperties {
  private static ConnectionAntProperties _connectionAntProperties = null;

  private static List _propData = null;

  public Properties getModeledProperties(Root root) {
    // Built per call rather than when the class loads, so callers must run getModeledProperties
    // before getConnectionAntProperties to get a non-null value.
    _connectionAntProperties = new ConnectionAntProperties("webapp.irmmid.protocol", "webapp.irmmid.host", "webapp.irmmid.port", "webapp.irmmid.url");
    _propData = new ArrayList();
    Properties retval = super.getModeledProperties(root);
    return retval;
  }

  public List getPropertyData() {
    return _propData;
  }

  public ConnectionAntProperties getConnectionAntProperties() {
    return _connectionAntProperties;
  }
}
