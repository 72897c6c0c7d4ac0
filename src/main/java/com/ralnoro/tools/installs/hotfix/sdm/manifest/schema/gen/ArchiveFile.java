package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * Representation of <archiveFile> element in manifest
 *
 */
//@formatter:off
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "archiveFilename", "targetDir", "fileList" })
@XmlRootElement(name = "archiveFile")
//@formatter:on
public class ArchiveFile {
	
	//@formatter:off
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
	//@formatter:on
	protected String archiveFilename;
	
	//@formatter:off
    @XmlElement(required = true)
	//@formatter:on
    protected String targetDir;
    
    //@formatter:off
    @XmlElement(required = true)
    //@formatter:on
    protected FileList fileList;

    /**
     * Gets the value of the archiveFilename property.
     */
    public String getArchiveFilename() {
        return archiveFilename;
    }

    /**
     * Sets the value of the archiveFilename property.
     */
    public void setArchiveFilename(String value) {
        this.archiveFilename = value;
    }

    /**
     * Gets the value of the targetDir property.
     */
    public String getTargetDir() {
        return targetDir;
    }

    /**
     * Sets the value of the targetDir property.
     */
    public void setTargetDir(String value) {
        this.targetDir = value;
    }

    /**
     * Gets the value of the fileList property.
     */
    public FileList getFileList() {
        return fileList;
    }

    /**
     * Sets the value of the fileList property.
     */
    public void setFileList(FileList value) {
        this.fileList = value;
    }    
}
