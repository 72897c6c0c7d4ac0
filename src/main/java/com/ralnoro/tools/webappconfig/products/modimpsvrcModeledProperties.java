/*
 * Builds the modimpsvrc properties through the inherited lookup after listing four name pairs: the
 * grid path, nodes and threads, and the application data root directory. No connection property
 * names are given.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class modimpsvrcModeledProperties extends VaBaseModeledProperties {

  /**
   * Never assigned in this class, so getConnectionAntProperties always returns null.
   */
  private static ConnectionAntProperties _connectionAntProperties = null;

  private static List _propData = null;
  public Properties getModeledProperties(Root root) {

    // Filled before the super call, so getPropertyData returns these four pairs throughout that
    // call; each call replaces the static list for every instance.
    _propData = new ArrayList();
    _propData.add(new PropertyData("risk.grid.path", "modimpsvrc.grid.path"));
    _propData.add(new PropertyData("risk.grid.nodes", "modimpsvrc.grid.nodes"));
    _propData.add(new PropertyData("risk.grid.threads", "modimpsvrc.grid.threads"));
    _propData.add(new PropertyData("root.dir", "modimpsvrc.appdata.root.dir"));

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
