/*
 * Groups the targetSkus and keyFiles children of targetVersion; both are bound through the fields
 * and written in that order.
 */
package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "targetSkus",
    "keyFiles"
})
@XmlRootElement(name = "targetVersion")
public class TargetVersion {

    @XmlElement(required = true)
    protected TargetSkus targetSkus;
    @XmlElement(required = true)
    protected KeyFiles keyFiles;

    // Unlike the list getters, this returns null when no targetSkus element was read, so callers
    // must check before walking the SKU pairs.
    public TargetSkus getTargetSkus() {
        return targetSkus;
    }

    public void setTargetSkus(TargetSkus value) {
        this.targetSkus = value;
    }

    public KeyFiles getKeyFiles() {
        return keyFiles;
    }

    public void setKeyFiles(KeyFiles value) {
        this.keyFiles = value;
    }

}
