/*
 * Models the sdmHotFixRestore root element: a version string followed by one fileList, bound
 * through the fields in propOrder order, with accessors that only pass values through. The file
 * entries themselves live in the FileList's list.
 */
package com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "version",
    "fileList"
})
@XmlRootElement(name = "sdmHotFixRestore")
public class SdmHotFixRestore {

    // Collapsed on reading, so "\t2 " becomes "2"; the NCName annotation only declares the schema
    // type.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String version;
    @XmlElement(required = true)
    protected FileList fileList;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    // Returns null if no fileList element was read; only FileList.getFileEntry creates an empty
    // list on demand.
    public FileList getFileList() {
        return fileList;
    }

    public void setFileList(FileList value) {
        this.fileList = value;
    }

}
