/*
 * Abstract base for installation plugins: each instance carries a localized resource bundle and an
 * English one, both built for the concrete subclass, plus a logger named after that subclass;
 * subclasses must supply the log description.
 */
package com.ralnoro.tools.installs.it.plugins;

import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.view.SSNResource;

import org.apache.log4j.Logger;

public abstract class InstallationPlugin extends InstallationTask {
	protected SSNResource _bundle = new SSNResource(getClass());
	protected SSNResource _enBundle = SSNResource.EnglishResource(getClass());
	protected Logger log = Logger.getLogger(getClass().getName());
	
	public InstallationPlugin() {
	}
	
	@Override
	public abstract String descriptionForLog();

	@Override
	public SSNResource getBundle() {
		return _bundle;
	}

	@Override
	public void setBundle(SSNResource bundle) {
		_bundle = bundle;
	}

	@Override
	public SSNResource getEnBundle() {
		return _enBundle;
	}

	@Override
	public void setEnBundle(SSNResource enBundle) {
		_enBundle = enBundle;
	}
}
