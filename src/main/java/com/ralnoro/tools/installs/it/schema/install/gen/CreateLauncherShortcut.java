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
 * Java class for CreateLauncherShortcut complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="CreateLauncherShortcut">
 *   &lt;complexContent>
 *     &lt;extension base="{}InstallType">
 *       &lt;attribute name="langCode" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="langDBCS" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="file" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateLauncherShortcut")
public class CreateLauncherShortcut
    extends InstallType {

    /**
     * Whitespace in langCode is collapsed on unmarshal only, so " en " reads as "en".
     */
    @XmlAttribute(name = "langCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String langCode;
    /**
     * This is a primitive boolean, so a missing attribute with no schema validation leaves it
     * false. An absent langDBCS cannot be told apart from langDBCS="false". It is always written
     * on marshal.
     */
    @XmlAttribute(name = "langDBCS", required = true)
    protected boolean langDBCS;
    /**
     * There is no adapter here, so file keeps its whitespace exactly as it appears in the
     * attribute.
     */
    @XmlAttribute(name = "file", required = true)
    protected String file;
    /**
     * This is null if the attribute is absent. BigInteger takes any xs:integer without overflow.
     */
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;

    /**
     * Gets the value of the langCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLangCode() {
        return langCode;
    }

    /**
     * Sets the value of the langCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLangCode(String value) {
        this.langCode = value;
    }

    /**
     * Gets the value of the langDBCS property.
     * 
     */
    public boolean isLangDBCS() {
        return langDBCS;
    }

    /**
     * Sets the value of the langDBCS property.
     * 
     */
    public void setLangDBCS(boolean value) {
        this.langDBCS = value;
    }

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
