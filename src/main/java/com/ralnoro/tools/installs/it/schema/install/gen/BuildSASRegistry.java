package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>Java class for BuildSASRegistry complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BuildSASRegistry")
public class BuildSASRegistry
    extends InstallType
{

    /**
     * Only bound value; a missing attribute leaves null unless a schema is set, and the number is
     * unbounded.
     */
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;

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
