/*
 * Setup callbacks, given either an action on one entry's metadata or a plain description.
 */
package com.ralnoro.tools.installs.it.listener;

import com.ralnoro.tools.installs.it.schema.metadata.EntryData;

public interface InstallationSetupListener extends InstallListener {
	public void setupAction(String action, EntryData metaData);
	public void setupAction(String description);
}
