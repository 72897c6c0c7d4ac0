/*
 * JAXB fills the entry list straight into the field and adds what InstallTaskData holds.
 */
package com.ralnoro.tools.installs.it.schema.metadata.gen;

import com.ralnoro.tools.installs.it.schema.install.gen.InstallTaskData;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a zip metadata file, one entry element per file or directory.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentsType", propOrder = {
    "entry"
})
public class ContentsType
    extends InstallTaskData {

    protected List<EntryType> entry;

    // Replaces a null field with an empty list and returns it live; with no setter, entries are
    // added through the returned list.
    public List<EntryType> getEntry() {
        if (entry == null) {
            entry = new ArrayList<EntryType>();
        }
        return this.entry;
    }

}
