/*
 * Builds the modimpmid properties from the inherited lookup, with one name pair for the job
 * queueing scope, and then adds modimpmid.contextroot, derived from the modimpmid.url value that
 * lookup returned.
 */
package com.ralnoro.tools.webappconfig.products;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.tools.webappconfig.tasks.ConnectionAntProperties;
import com.ralnoro.tools.webappconfig.tasks.PropertyData;
import com.ralnoro.tools.webappconfig.tasks.VaBaseModeledProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class modimpmidModeledProperties extends VaBaseModeledProperties {
  private static ConnectionAntProperties _connectionAntProperties =
                                                 new ConnectionAntProperties("modimpmid.protocol", "modimpmid.host", "modimpmid.port", "modimpmid.url");

  private static List _propData = null;
  public Properties getModeledProperties(Root root) {
    // Rebuilt before the super call, so getPropertyData returns this single-pair list both during
    // and after that call; because the field is static, the latest call's list serves every
    // instance.
    _propData = new ArrayList();
    _propData.add(new PropertyData("job.queue.scope", "modimpmid.job.queueing.scope"));
    Properties retval = super.getModeledProperties(root);
    retval.setProperty("modimpmid.contextroot", super.getContextRootFromURI(retval.getProperty("modimpmid.url")));
    return retval;
  }

  public List getPropertyData() {
    return _propData;
  }

  public ConnectionAntProperties getConnectionAntProperties() {
    return _connectionAntProperties;
  }

}
