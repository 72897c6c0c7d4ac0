package com.ralnoro.tools.webappconfig.propertymgmt;

/**
 * Works on each property that a source reads before it is stored: setPair hands over the current
 * pair, then preprocessEntry runs on it.
 */
public abstract class AbstractPropertyPreprocessor {

    protected KeyValuePair _pair;

    public void setPair(KeyValuePair pair) {
        _pair = pair;
    }

    public abstract void preprocessEntry();
}
