package com.installshield.wizard;

import com.installshield.wizard.service.StringResolverMethodDef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the wizard host (com.installshield): what a bean's build step declares. A class or
 * resource bundle that cannot be found gives an IOException, as packing it into the wizard would.
 */
public class WizardBuilderSupport {
    private final Wizard wizard;
    private final List<StringResolverMethodDef> resolverMethods = new ArrayList<>();
    private boolean buildCanceled;

    public WizardBuilderSupport(Wizard wizard) {
        this.wizard = wizard;
    }

    public void putClass(String className) throws IOException {
        try {
            Class.forName(className, false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IOException("class not found: " + className);
        }
    }

    /** Every service of this host is always there, so nothing needs to be packed. */
    public void putRequiredService(String name) {
    }

    public void putResourceBundles(String bundleName) throws IOException {
        try {
            ResourceBundle.getBundle(bundleName);
        } catch (MissingResourceException e) {
            throw new IOException("resource bundle not found: " + bundleName);
        }
    }

    public void putStringResolverMethod(StringResolverMethodDef method) {
        resolverMethods.add(method);
    }

    public List<StringResolverMethodDef> getStringResolverMethods() {
        return resolverMethods;
    }

    public void logEvent(Object source, String type, Object message) {
        wizard.getServices().logEvent(source, type, message);
    }

    public void setBuildCanceled(boolean buildCanceled) {
        this.buildCanceled = buildCanceled;
    }

    public boolean isBuildCanceled() {
        return buildCanceled;
    }
}
