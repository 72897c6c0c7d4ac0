/*
 * Lets JAXB and callers create empty DSTable and DatasetType objects; each call returns a new
 * instance with every field null.
 */
package com.ralnoro.tools.installs.it.schema.mvsdsdata.gen;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Factory methods for the classes of MVSDSDataTable.xml,
 * com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public DSTable createDSTable() {
        return new DSTable();
    }

    public DatasetType createDatasetType() {
        return new DatasetType();
    }

}
