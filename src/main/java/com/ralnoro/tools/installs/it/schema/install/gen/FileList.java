/*
 * Holds the task's file names in document order for XML binding; getFile creates the list on first
 * call and hands back the same live list, so callers add to it directly.
 */
package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The files a task works on, one file element each.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileList", propOrder = {
    "file"
})
public class FileList
    extends InstallTaskData
{

    // Marked required for the schema, yet this list can still be empty or null in memory.
    @XmlElement(required = true)
    protected List<String> file;

    public List<String> getFile() {
        // A missing file element yields an empty list instead of null.
        if (file == null) {
            file = new ArrayList<String>();
        }
        return this.file;
    }

}
