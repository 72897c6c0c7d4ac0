package com.ralnoro.tools.webappconfig.propertymgmt;

import java.util.HashMap;
import java.util.Map;

/**
 * The resolved property source lists of this JVM, by id, for PropertySourceReference to reuse.
 */
public final class PropertyRepository {

    private static final Map<String, PropertyMap> _lists = new HashMap<String, PropertyMap>();

    private PropertyRepository() {
    }

    public static synchronized PropertyMap getProperties(String id) {
        return _lists.get(id);
    }

    public static synchronized void registerProperties(String id, PropertyMap properties) {
        _lists.put(id, properties);
    }
}
