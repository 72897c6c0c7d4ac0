/*
 * Holds the fileEntry children of fileList in document order, filled by JAXB through the field.
 */
package com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fileEntry"
})
@XmlRootElement(name = "fileList")
public class FileList {

    @XmlElement(required = true)
    protected List<FileEntry> fileEntry;

    // Creates the list on first access, so an empty fileList yields an empty list rather than
    // null; with no setter, callers add entries to the returned list.
    public List<FileEntry> getFileEntry() {
        if (fileEntry == null) {
            fileEntry = new ArrayList<FileEntry>();
        }

        return this.fileEntry;
    }

}
