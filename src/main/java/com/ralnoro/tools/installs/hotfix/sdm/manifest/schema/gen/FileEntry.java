package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Representation of <fileEntry> element in manifest
 *
 */
//@formatter:off
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "fileName", "checksum" })
@XmlRootElement(name = "fileEntry")
//@formatter:on
public class FileEntry {
	
	//@formatter:off
    @XmlElement(required = true)
	//@formatter:on
    protected String fileName;
    
    //@formatter:off
    @XmlElement(required = true)
    //@formatter:on
    protected String checksum;

    /**
     * Gets the value of the fileName property.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     */
    public void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Gets the value of the checksum property.
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Sets the value of the checksum property.
     */
    public void setChecksum(String value) {
        this.checksum = value;
    }    
}
