/*
 * Builds the hprisksvrc properties through the inherited lookup after listing five name pairs,
 * each tying a short name to its hprisksvrc-prefixed key; no connection property names are given.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class hprisksvrcModeledProperties extends VaBaseModeledProperties {

  /**
   * Never assigned in this class, so getConnectionAntProperties returns null for every caller.
   */
  private static ConnectionAntProperties _connectionAntProperties = null;

  private static List _propData = null;

  public Properties getModeledProperties(Root root) {
    // A new list on each call; because the field is static, the latest call's list is the one
    // getPropertyData returns for every instance.
    _propData = new ArrayList();
    _propData.add(new PropertyData("grid.mode", "hprisksvrc.grid.mode"));
    _propData.add(new PropertyData("grid.host.name", "hprisksvrc.grid.host.name"));
    _propData.add(new PropertyData("grid.install.dir", "hprisksvrc.grid.install.dir"));
    _propData.add(new PropertyData("workspace.server.name", "hprisksvrc.workspace.server.name"));
    _propData.add(new PropertyData("root.dir", "hprisksvrc.root.dir"));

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
