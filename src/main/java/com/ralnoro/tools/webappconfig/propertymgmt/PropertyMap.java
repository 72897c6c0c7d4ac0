/*
 * Wraps another Map and forwards every Map call to it, so all state lives in the backing map. The
 * default constructor backs it with a TreeMap ordered by PropertyComparator, and the copy
 * constructor fills such a sorted map from the given map. The two-argument constructor either uses
 * the given map directly or wraps it read-only. EMPTY_PROPERTY_MAP is the read-only case with no
 * backing map.
 */
package com.ralnoro.tools.webappconfig.propertymgmt;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A map used for layering properties.  Instances created with the default
 * constructor keep their keys sorted.
 */
public class PropertyMap implements Map {

    /**
     * The entries are copied into a new sorted map, so later changes to data do not reach this
     * map.
     */
    public PropertyMap (Map data) {
        this();
        _internal.putAll(data);
    }

    public PropertyMap() {
        this(true, new TreeMap(new PropertyComparator()));
    }

    /**
     * When writable, the given map is used as it is, so changes through either reference are seen
     * by both. Otherwise mutating calls such as put or clear throw UnsupportedOperationException
     * from the Collections wrappers.
     */
    public PropertyMap(boolean writable, Map internal) {
        if(writable) {
            _internal = internal;
        }
        else {
            if(null==internal) {
                _internal = Collections.EMPTY_MAP;
            }
            else {
                _internal = Collections.unmodifiableMap(internal);
            }
        }
    }

    /**
     * Shared read-only empty instance: lookups return null or false, and any mutation throws
     * UnsupportedOperationException.
     */
    public final static PropertyMap EMPTY_PROPERTY_MAP = new PropertyMap(false, null);

    private Map _internal;
    public void clear() { _internal.clear(); }
    public boolean containsKey(Object obj) { return _internal.containsKey(obj); }
    public boolean containsValue(Object obj) { return _internal.containsValue(obj); }
    public Set entrySet() { return _internal.entrySet(); }
    public Object get(Object obj) { return _internal.get(obj); }
    public boolean isEmpty() { return _internal.isEmpty(); }
    public Set keySet() { return _internal.keySet(); }
    public Object put(Object key, Object value) { return _internal.put(key, value); }
    public void putAll(Map map) { _internal.putAll(map); }
    public Object remove(Object obj) { return _internal.remove(obj); }
    public int size() { return _internal.size(); }
    public Collection values() { return _internal.values(); }

}
