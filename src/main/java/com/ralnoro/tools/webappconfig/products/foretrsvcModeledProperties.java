/*
 * Builds the foretrsvc properties entirely through the inherited lookup, after storing this
 * product's connection property names and an empty property data list in the static fields that
 * the two getters return.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.WebappBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class foretrsvcModeledProperties extends WebappBaseModeledProperties {
  private static ConnectionAntProperties _connectionAntProperties = null;
  private static List _propData = null;

  public Properties getModeledProperties(Root root) {
    // Set here rather than when the class loads, so getConnectionAntProperties returns null until
    // this method has run at least once.
    _connectionAntProperties = new ConnectionAntProperties("webapp.foretrsvc.protocol","webapp.foretrsvc.host","webapp.foretrsvc.port","webapp.foretrsvc.url");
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
