package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;

/**
 * <p>
 * Java class for ModifyIni complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ModifyIni"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="installType"&gt;
 *       &lt;attribute name="iniFile" use="required"&gt;
 *         &lt;simpleType&gt;
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType"&gt;
 *           &lt;/restriction&gt;
 *         &lt;/simpleType&gt;
 *       &lt;/attribute&gt;
 *       &lt;attribute name="modificationXml" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" /&gt;
 *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModifyIni")
public class ModifyIni
    extends InstallType
{

    /**
     * anySimpleType with no adapter means the attribute text is kept exactly as written. No
     * whitespace is trimmed, unlike modificationXml.
     */
    @XmlAttribute(name = "iniFile", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String iniFile;
    /**
     * CollapsedStringAdapter trims the attribute text and collapses runs of whitespace on
     * unmarshal, so "  a   b " becomes "a b". NCName admits no whitespace, so a value that still
     * holds an inner space after collapsing does not conform to the schema.
     */
    @XmlAttribute(name = "modificationXml", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String modificationXml;
    /**
     * xs:integer has no upper or lower bound, so it maps to BigInteger rather than int or long.
     * Compare values with compareTo or equals, not ==; for example, two separately parsed "10"
     * values are distinct objects.
     */
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;

    /**
     * Gets the value of the iniFile property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIniFile() {
        return iniFile;
    }

    /**
     * Sets the value of the iniFile property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setIniFile(String value) {
        this.iniFile = value;
    }

    /**
     * Gets the value of the modificationXml property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getModificationXml() {
        return modificationXml;
    }

    /**
     * Sets the value of the modificationXml property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setModificationXml(String value) {
        this.modificationXml = value;
    }

    /**
     * Gets the value of the sequence property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     * 
     * @param value
     *     allowed object is {@link BigInteger }
     * 
     */
    public void setSequence(BigInteger value) {
        this.sequence = value;
    }

}
