package com.ralnoro.tools.installs.it.schema.uninstall;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Factory methods for the classes of the registry uninstall log,
 * com.ralnoro.tools.installs.it.schema.uninstall.
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Uninstallregistrydata createUninstallregistrydata() {
        return new Uninstallregistrydata();
    }

    public EditWindowsRegistry createEditWindowsRegistry() {
        return new EditWindowsRegistry();
    }

}
