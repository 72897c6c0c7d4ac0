package com.ralnoro.app;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's jar repository (VJR): the plug-ins of the eclipse folders listed in
 * the system property sas.app.repository.path (each with a plugins folder).
 */
public class Repository {

	private final List<Plugin> plugins = new ArrayList<Plugin>();

	private Repository() {
	}

	public static Repository getDefaultRepository() throws IOException {
		String path = System.getProperty("sas.app.repository.path");
		if (path == null || path.trim().length() == 0) {
			throw new IOException("sas.app.repository.path is not set");
		}
		Repository repository = new Repository();
		for (String folder : path.split(File.pathSeparator)) {
			File[] files = new File(folder, "plugins").listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				String name = files[i].getName();
				if (files[i].isFile() && name.endsWith(".jar")) {
					name = name.substring(0, name.length() - 4);
				} else if (!files[i].isDirectory()) {
					continue;
				}
				int us = name.lastIndexOf('_');
				if (us > 0) {
					repository.plugins.add(new Plugin(name.substring(0, us), new VersionSpec(name.substring(us + 1)), files[i]));
				}
			}
		}
		return repository;
	}

	/** For each entry, the plug-in of that name with the highest version matching the requested one. */
	public Plugin[] find(PickList picklist) throws IOException {
		List<Plugin> found = new ArrayList<Plugin>();
		for (PickList.Entry entry : picklist.entries) {
			Plugin best = null;
			for (Plugin p : plugins) {
				if (p.getName().equals(entry.name) && (entry.version == null || p.getVersion().matches(entry.version))
						&& (best == null || p.getVersion().compareTo(best.getVersion()) > 0)) {
					best = p;
				}
			}
			if (best != null) {
				found.add(best);
			} else if (!entry.optional) {
				throw new IOException("no plug-in " + entry.name + " " + entry.version + " in the repository");
			}
		}
		return found.toArray(new Plugin[0]);
	}
}
