package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;

/**
 * <p>Java class for ApplyPatchname complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplyPatchname", propOrder = {
    "fileList"
})
public class ApplyPatchname
    extends InstallType
{

    // The only child element here; the attributes below stay out of propOrder. Required in the
    // schema, but null after unmarshalling a document that omits it unless a schema validates.
    @XmlElement(required = true)
    protected FileList fileList;
    // anySimpleType keeps the attribute text exactly as written, with no trimming, unlike name
    // below.
    @XmlAttribute(name = "args", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String args;
    // Optional attribute, trimmed and whitespace-collapsed when read, so " p1  x " comes back as
    // "p1 x"; null when absent.
    @XmlAttribute(name = "name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String name;
    // Kept as written like args; null if missing and no schema validation is on.
    @XmlAttribute(name = "parameters", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String parameters;
    // Primitive boolean: a missing attribute leaves false, so absent and an explicit false cannot
    // be told apart.
    @XmlAttribute(name = "postOutput", required = true)
    protected boolean postOutput;
    // Null when the attribute is missing; BigInteger has no upper bound and must be compared with
    // compareTo or equals, not ==.
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;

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

    /**
     * Gets the value of the args property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArgs() {
        return args;
    }

    /**
     * Sets the value of the args property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArgs(String value) {
        this.args = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the parameters property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParameters() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParameters(String value) {
        this.parameters = value;
    }

    /**
     * Gets the value of the postOutput property.
     * 
     */
    public boolean isPostOutput() {
        return postOutput;
    }

    /**
     * Sets the value of the postOutput property.
     * 
     */
    public void setPostOutput(boolean value) {
        this.postOutput = value;
    }

    /**
     * Gets the value of the sequence property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setSequence(BigInteger value) {
        this.sequence = value;
    }

}
