/*
 * Binds the root ItTasks element for JAXB. Unmarshalling fills its four child fields, and each one
 * stays null when its element is absent. propOrder fixes the output order as Description,
 * FalseSkus, Install, Locales.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root of deployment.xml: a description, the false SKU executables of a system requirements
 * package, the install destinations or hotfix range, and the locales per host.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "description", "falseSkus", "install", "locales" })
@XmlRootElement(name = "ItTasks")
public class ItTasks {

    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "FalseSkus")
    protected FalseSkuType falseSkus;
    // Install and FalseSkus are separate optional children, and nothing here requires either one,
    // so callers check each for null.
    @XmlElement(name = "Install")
    protected InstallType install;
    @XmlElement(name = "Locales")
    protected LocalesType locales;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public FalseSkuType getFalseSkus() {
        return falseSkus;
    }

    public void setFalseSkus(FalseSkuType value) {
        this.falseSkus = value;
    }

    public InstallType getInstall() {
        return install;
    }

    public void setInstall(InstallType value) {
        this.install = value;
    }

    // Unlike the list getters of the nested types, these getters never create a missing child, so
    // getLocales can return null.
    public LocalesType getLocales() {
        return locales;
    }

    public void setLocales(LocalesType value) {
        this.locales = value;
    }

}
