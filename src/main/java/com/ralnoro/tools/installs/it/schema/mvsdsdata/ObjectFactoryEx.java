/*
 * Extends the generated factory so that dataset and table creation returns this package's
 * subclasses, declared with the generated types they override.
 */
package com.ralnoro.tools.installs.it.schema.mvsdsdata;

import com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.ObjectFactory;

public class ObjectFactoryEx extends ObjectFactory {


    @Override
    public com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType createDatasetType() {
        return new DatasetType();
    }

    @Override
    public com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DSTable createDSTable() {
        return new DSTable();
    }
}
