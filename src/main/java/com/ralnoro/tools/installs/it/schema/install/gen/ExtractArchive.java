package com.ralnoro.tools.installs.it.schema.install.gen;

import java.math.BigInteger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for ExtractArchive complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ExtractArchive">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.ralnoro.com/installs/it/install}InstallType">
 *       &lt;attribute name="filename" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="home" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="backupdir" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="cleandir" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtractArchive")
public class ExtractArchive
    extends InstallType
{

    /**
     * The collapsed-string adapter trims the value and folds internal whitespace, so "  a  b "
     * reads as "a b".
     */
    @XmlAttribute(name = "filename", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String filename;
    /**
     * This is a required attribute with no whitespace adapter, so the value is kept as written.
     */
    @XmlAttribute(name = "home", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String home;
    /**
     * BigInteger matches xs:integer, which has no size limit; it is null if the attribute is
     * missing.
     */
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;
    /**
     * This attribute is optional and stays null when absent.
     */
    @XmlAttribute(name = "backupdir")
    @XmlSchemaType(name = "anySimpleType")
    protected String backupdir;
    /**
     * A boxed Boolean is used so that an absent attribute stays distinct from false.
     */
    @XmlAttribute(name = "cleandir")
    protected Boolean cleandir;

    /**
     * Gets the value of the filename property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Sets the value of the filename property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilename(String value) {
        this.filename = value;
    }

    /**
     * Gets the value of the home property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHome() {
        return home;
    }

    /**
     * Sets the value of the home property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHome(String value) {
        this.home = value;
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

    /**
     * Gets the value of the backupdir property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBackupdir() {
        return backupdir;
    }

    /**
     * Sets the value of the backupdir property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBackupdir(String value) {
        this.backupdir = value;
    }

    /**
     * Gets the value of the cleandir property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isCleandir() {
        // A missing attribute reads as false, so callers cannot tell unset from an explicit false.
        if (cleandir == null) {
            return false;
        } else {
            return cleandir;
        }
    }

    /**
     * Sets the value of the cleandir property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCleandir(Boolean value) {
        this.cleandir = value;
    }

}
