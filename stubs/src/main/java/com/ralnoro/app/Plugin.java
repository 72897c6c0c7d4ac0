package com.ralnoro.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

/**
 * Stand-in for the vendor's jar repository (VJR): a plug-in of an eclipse/plugins folder, either
 * a jar "name_version.jar" or a folder "name_version" whose META-INF/MANIFEST.MF Bundle-ClassPath
 * lists its jars ("." or no manifest: the jars in the folder).
 */
public class Plugin {

	private final String name;
	private final VersionSpec version;
	private final File location;

	Plugin(String name, VersionSpec version, File location) {
		this.name = name;
		this.version = version;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public VersionSpec getVersion() {
		return version;
	}

	public URL[] getBundleClasspath() {
		try {
			return bundleClasspath();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private URL[] bundleClasspath() throws IOException {
		List<URL> urls = new ArrayList<URL>();
		if (location.isFile()) {
			urls.add(location.toURI().toURL());
			return urls.toArray(new URL[0]);
		}
		File manifest = new File(location, "META-INF/MANIFEST.MF");
		String classpath = null;
		if (manifest.isFile()) {
			InputStream in = new FileInputStream(manifest);
			try {
				classpath = new Manifest(in).getMainAttributes().getValue("Bundle-ClassPath");
			} finally {
				in.close();
			}
		}
		if (classpath == null || classpath.trim().equals(".")) {
			File[] jars = location.listFiles((dir, n) -> n.endsWith(".jar"));
			for (int i = 0; jars != null && i < jars.length; i++) {
				add(urls, jars[i]);
			}
		} else {
			for (String entry : classpath.split(",")) {
				add(urls, entry.trim().equals(".") ? location : new File(location, entry.trim()));
			}
		}
		return urls.toArray(new URL[0]);
	}

	private static void add(List<URL> urls, File file) throws MalformedURLException {
		urls.add(file.toURI().toURL());
	}
}
