package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>Java class for ApplyRegistryFile complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplyRegistryFile")
public class ApplyRegistryFile
    extends InstallType
{

    /**
     * Required in the schema, yet null if the attribute is missing and no schema validation is on;
     * the text is kept as written.
     */
    @XmlAttribute(name = "file", required = true)
    protected String file;
    /**
     * Optional attribute with no default; null when absent.
     */
    @XmlAttribute(name = "writeBitMode")
    protected String writeBitMode;
    /**
     * Null when absent; compare BigInteger values with compareTo or equals, not ==.
     */
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;

    /**
     * Gets the value of the file property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFile() {
        return file;
    }

    /**
     * Sets the value of the file property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFile(String value) {
        this.file = value;
    }

    /**
     * Gets the value of the writeBitMode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWriteBitMode() {
        return writeBitMode;
    }

    /**
     * Sets the value of the writeBitMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWriteBitMode(String value) {
        this.writeBitMode = value;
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
