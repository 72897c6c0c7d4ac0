package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.Root;

import java.util.Properties;

/**
 * Reads the configuration of a web application from the metadata around its configurable
 * object and returns it as Ant property names and values.
 */
public interface ModeledPropertyInterface {

	public Properties getModeledProperties(Root root);
}
