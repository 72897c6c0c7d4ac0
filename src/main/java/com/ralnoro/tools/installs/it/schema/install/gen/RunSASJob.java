package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RunSASJob complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RunSASJob">
 *   &lt;complexContent>
 *     &lt;extension base="{}CommandLineArgType">
 *       &lt;sequence>
 *         &lt;element ref="{}job"/>
 *         &lt;element ref="{}fileList"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RunSASJob", propOrder = {
        "job",
        "fileList"
})
public class RunSASJob
        extends CommandLineArgType
{

    // The job element is marked required for the schema only. This class itself leaves job null
    // until it is set or read from XML.
    @XmlElement(required = true)
    protected String job;
    // Unlike in RunFileUtility, fileList is required here and has no minOccurs of 0. Still,
    // nothing in this class enforces it, so it may be null.
    @XmlElement(required = true)
    protected FileList fileList;

    /**
     * Gets the value of the job property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJob() {
        return job;
    }

    /**
     * Sets the value of the job property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJob(String value) {
        this.job = value;
    }

    /**
     * Gets the value of the fileList property.
     * 
     * @return
     *     possible object is
     *     {@link FileList }
     *     
     */
    public FileList getFileList() {
        return fileList;
    }

    /**
     * Sets the value of the fileList property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileList }
     *     
     */
    public void setFileList(FileList value) {
        this.fileList = value;
    }

}
