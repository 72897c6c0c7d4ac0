/*
 * Holds one skuPair element, a deploywizSku and a cfgwizardSku string, read and written in that
 * order through the fields, with the accessors as plain pass-throughs.
 */
package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "deploywizSku",
    "cfgwizardSku"
})
@XmlRootElement(name = "skuPair")
public class SkuPair {

    // Neither string has a collapse adapter, so whitespace around a SKU value is kept as read.
    @XmlElement(required = true)
    protected String deploywizSku;
    @XmlElement(required = true)
    protected String cfgwizardSku;

    public String getDeploywizSku() {
        return deploywizSku;
    }

    public void setDeploywizSku(String value) {
        this.deploywizSku = value;
    }

    public String getCfgwizardSku() {
        return cfgwizardSku;
    }

    public void setCfgwizardSku(String value) {
        this.cfgwizardSku = value;
    }

}
