package com.ralnoro.tools.webappconfig.propertymgmt;

/**
 * One property read from a source. It is valid when both its key and its value are non-empty.
 */
public class KeyValuePair {

    private String _key;
    private String _value;

    public KeyValuePair(String key, String value) {
        _key = key;
        _value = value;
    }

    public String getKey() { return _key; }

    public String getValue() { return _value; }

    public boolean isValid() {
        return null != _key && _key.length() > 0 && null != _value && _value.length() > 0;
    }
}
