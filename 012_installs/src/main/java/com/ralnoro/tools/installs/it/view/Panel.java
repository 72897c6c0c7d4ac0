package com.ralnoro.tools.installs.it.view;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.hotfix.HotFix;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.product.ProdPkg;
import com.ralnoro.tools.installs.schema.ittasks.ItTasks;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jakarta.xml.bind.JAXBException;

import org.apache.log4j.Logger;

/**
 * Base for wizard panels that describe hotfixes. It holds the controller, the hotfix collection
 * and per-hotfix lookups of parsed product and deployment XML.
 */
public class Panel {

  protected static Logger log = Logger.getLogger(Panel.class);

  protected final SSNResource bundle = new SSNResource(Panel.class);

  protected final Controller controller;

  protected final Collection<HotFix> hotfixes;

  /**
   * Keyed by HotFix, so lookups depend on HotFix equality. A missing entry means the XML is parsed
   * again.
   */
  private final Map<HotFix, ProdPkg> prodPkgCache = new HashMap<HotFix, ProdPkg>();

  private final Map<HotFix, ItTasks> itTasksCache = new HashMap<HotFix, ItTasks>();

  /**
   * Constructor for panels that present information about a collection of hotfixes.
   * 
   * @param controller
   * @param hotfixes
   */
  public Panel(final Controller controller, final Collection<HotFix> hotfixes) {
    this.controller = controller;
    this.hotfixes = hotfixes;
  }

  /**
   * Constructor for panels that do not present a list of hotfixes.
   * 
   * @param controller
   */
  public Panel(final Controller controller) {
    // The hotfix collection is null here, so subclasses using this constructor must not iterate
    // getHotfixes().
    this(controller, null);
  }

  protected SSNResource getBundle() {
    return bundle;
  }

  protected Controller getController() {
    return controller;
  }

  protected Collection<HotFix> getHotfixes() {
    return hotfixes;
  }

  /**
   * Formats a name in the form [product name] [product version] [hotfix name]
   * [display language] ([platform])
   * 
   * @param hf - hotfix to get name for, only 1 at a time.
   * @return formatted name
   */
  protected String generateFormattedName(HotFix hf) {
    // Both XML documents are parsed before anything is appended, so a parse failure on either
    // falls through to the plain hotfix name.
    StringBuilder name = new StringBuilder();
    try {
      ProdPkg product = getProductPkg(hf);
      ItTasks deployment = getItTasks(hf);
      name.append(product.getProdName().getV()).append(" ").append(product.getProdVer().getV());
      name.append(" ").append(deployment.getInstall().getHotfix().getName());
      // Language
      name.append(" ").append(controller.getDisplayLanguage(product.getLang()));
      // Platform
      name.append(" (").append(product.getPlatform()).append(")");
    } catch (JAXBException e) {
      // Fallback to the plain hotfix name
      log.error("Could not unmarshal hotfix XML to get formatted name", e);
      // Only JAXBException is caught. Other exceptions, such as a null element in the parsed XML,
      // reach the caller.
      name.append(hf.getName());
    }

    return name.toString();
  }

  private ItTasks getItTasks(HotFix hf) throws JAXBException {
    // Checks the map first. On a miss, the deployment XML is unmarshalled and any JAXBException is
    // passed to the caller.
    ItTasks itTasks = itTasksCache.get(hf);
    if (itTasks == null) {
      itTasks = SchemaUtils.unmarshal(hf.getDeploymentXml(), ItTasks.class);
    }
    return itTasks;
  }

  private ProdPkg getProductPkg(HotFix hf) throws JAXBException {
    // Same lookup-then-unmarshal pattern as getItTasks, but for the product XML.
    ProdPkg prodPkg = prodPkgCache.get(hf);
    if (prodPkg == null) {
      prodPkg = SchemaUtils.unmarshal(hf.getProductXml(), ProdPkg.class);
    }
    return prodPkg;
  }

}
