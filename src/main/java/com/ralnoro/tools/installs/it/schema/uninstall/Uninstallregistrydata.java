package com.ralnoro.tools.installs.it.schema.uninstall;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the Windows registry uninstall log: the registry edits an install made, to be undone in
 * reverse at uninstall.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "editWindowsRegistry"
})
@XmlRootElement(name = "uninstallregistrydata")
public class Uninstallregistrydata {

    protected List<EditWindowsRegistry> editWindowsRegistry;

    public List<EditWindowsRegistry> getEditWindowsRegistry() {
        if (editWindowsRegistry == null) {
            editWindowsRegistry = new ArrayList<EditWindowsRegistry>();
        }
        return this.editWindowsRegistry;
    }

}
