/*
 * JAXB writes the dataset rows straight into the field, and the getter is the only way in: it
 * swaps a null field for an empty list and returns that live list for callers to add to.
 */
package com.ralnoro.tools.installs.it.schema.mvsdsdata.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of MVSDSDataTable.xml: one dataset row per z/OS data set of the install.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dataset"
})
@XmlRootElement(name = "DSTable")
public class DSTable {

    protected List<DatasetType> dataset;

    public List<DatasetType> getDataset() {
        if (dataset == null) {
            dataset = new ArrayList<DatasetType>();
        }
        return this.dataset;
    }

}
