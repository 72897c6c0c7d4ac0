package com.ralnoro.tools.installs.it.schema.extension;

import com.ralnoro.tools.installs.it.schema.install.gen.InstallTaskData;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly rather than the getters, so the list getter below never runs
 * during unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionsType", propOrder = {
    "installedExtension"
})
public class ExtensionsType
    extends InstallTaskData
{

    @XmlElement(required = true)
    protected List<InstalledExtensionType> installedExtension;

    /**
     * Gets the value of the installedExtension property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the installedExtension property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInstalledExtension().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InstalledExtensionType }
     * 
     * 
     */
    public List<InstalledExtensionType> getInstalledExtension() {
        // Lazy creation means callers never get null; an absent or empty element and a new object
        // both give an empty list.
        if (installedExtension == null) {
            installedExtension = new ArrayList<InstalledExtensionType>();
        }
        // This is the live list, so adding to it changes what is marshalled.
        return this.installedExtension;
    }

}
