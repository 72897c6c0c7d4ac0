/*
 * Extends the generated JAXB ObjectFactory and overrides three of its create methods so that
 * callers get this package's own classes. EntryData, ContentsType and Zip are returned in place of
 * the generated types, typed as those generated types.
 */
package com.ralnoro.tools.installs.it.schema.metadata;

import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;
import com.ralnoro.tools.installs.it.schema.metadata.gen.ObjectFactory;

public class ObjectFactoryEx extends ObjectFactory {

    @Override
    public EntryType createEntryType() {
        return new EntryData();
    }

    @Override
    public ContentsType createContentsType() {
        return new ContentsType();
    }

    @Override
    public Zip createZip() {
        return new Zip();
    }
}
