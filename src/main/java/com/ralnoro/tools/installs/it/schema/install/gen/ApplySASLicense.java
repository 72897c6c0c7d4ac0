package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>Java class for ApplySASLicense complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplySASLicense")
public class ApplySASLicense
    extends InstallType
{

    /**
     * Null when the attribute is missing unless the unmarshaller validates against a schema; the
     * value has no size limit.
     */
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;
    /**
     * anySimpleType, so the path text keeps any surrounding whitespace.
     */
    @XmlAttribute(name = "sidPath", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String sidPath;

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

    /**
     * Gets the value of the sidPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSidPath() {
        return sidPath;
    }

    /**
     * Sets the value of the sidPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSidPath(String value) {
        this.sidPath = value;
    }

}
