/*
 * Base for wizard panels, holding the controller, the hotfixes the panel covers and that panel's
 * localized bundle. generateFormattedName builds a display name for a hotfix from its product and
 * deployment XML. Each XML is unmarshalled at most once per hotfix per panel, since successful
 * results are kept in two per-instance maps.
 */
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

public class Panel
{
	protected static Logger	log	= Logger.getLogger(Panel.class);

	protected final SSNResource	bundle	= new SSNResource(Panel.class);
	protected final Controller	controller;
	/**
	 * Null when the one-argument constructor is used.
	 */
	protected final Collection<HotFix>	hotfixes;
	/**
	 * Keyed by HotFix, so lookups depend on HotFix equality; each Panel instance keeps its own
	 * caches.
	 */
	private final Map<HotFix, ProdPkg> prodPkgCache = new HashMap<HotFix, ProdPkg>();
	private final Map<HotFix, ItTasks> itTasksCache = new HashMap<HotFix, ItTasks>();

	public Panel(Controller controller, Collection<HotFix> hotfixes)
	{
		this.controller = controller;
		this.hotfixes = hotfixes;
	}

    public Panel(Controller controller)
    {
        this(controller, null);
    }
	
	protected SSNResource getBundle()
	{
		return bundle;
	}
	
	protected Controller getController()
	{
		return controller;
	}
	
	protected Collection<HotFix> getHotfixes()
	{
		return hotfixes;
	}
	
	protected String generateFormattedName(HotFix hf)
	{
		StringBuilder name = new StringBuilder();

		try	{
			ProdPkg product = getProductPkg(hf);			
			ItTasks deployment = getItTasks(hf);
			
			// The result has the form "<product name> <version> <hotfix name> <display language>
			// (<platform>)".
			name.append(product.getProdName().getV()).append(" ").append(product.getProdVer().getV());
			name.append(" ").append(deployment.getInstall().getHotfix().getName());
			name.append(" ").append(controller.getDisplayLanguage(product.getLang()));
			name.append(" (").append(product.getPlatform()).append(")");
		}
		catch (JAXBException e)	{
			// Both documents are fetched before anything is appended, so on any unmarshal failure
			// the name is just hf.getName().
			log.error("Could not unmarshal hotfix XML to get formatted name", e);
			name.append(hf.getName());
		}
		
		return name.toString();
	}

	private ItTasks getItTasks(HotFix hf) throws JAXBException
	{
		ItTasks itTasks = itTasksCache.get(hf);
		// A failed unmarshal throws before put, so the next call tries again.
		if (itTasks == null)
		{
			itTasks = SchemaUtils.unmarshal(hf.getDeploymentXml(), ItTasks.class);
			itTasksCache.put(hf, itTasks);
		}
		return itTasks;
	}

	private ProdPkg getProductPkg(HotFix hf) throws JAXBException
	{
		ProdPkg prodPkg = prodPkgCache.get(hf);
		if (prodPkg == null)
		{
			prodPkg = SchemaUtils.unmarshal(hf.getProductXml(), ProdPkg.class);
			prodPkgCache.put(hf, prodPkg);
		}
		return prodPkg;
	}
}
