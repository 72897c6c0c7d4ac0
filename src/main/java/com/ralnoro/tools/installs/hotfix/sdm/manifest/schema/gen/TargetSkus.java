/*
 * Holds the repeated skuPair children of targetSkus as a list that JAXB fills through the field.
 */
package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "skuPair"
})
@XmlRootElement(name = "targetSkus")
public class TargetSkus {

    @XmlElement(required = true)
    protected List<SkuPair> skuPair;

    // Creates the list lazily, so callers get an empty list instead of null when no skuPair was
    // read; with no setter, entries are added to the returned list itself.
    public List<SkuPair> getSkuPair() {
        if (skuPair == null) {
            skuPair = new ArrayList<SkuPair>();
        }

        return this.skuPair;
    }

}
