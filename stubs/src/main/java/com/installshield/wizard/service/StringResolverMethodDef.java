package com.installshield.wizard.service;

/**
 * Stand-in for the wizard host (com.installshield): names a string resolver method class that the
 * wizard loads and registers under the method's name.
 */
public class StringResolverMethodDef {
    private final String className;

    public StringResolverMethodDef(String className, int type) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
