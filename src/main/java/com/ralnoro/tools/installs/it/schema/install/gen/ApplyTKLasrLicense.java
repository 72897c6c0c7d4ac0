package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ApplyTKLasrLicense complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ApplyTKLasrLicense">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.ralnoro.com/installs/it/install}InstallType">
 *       &lt;sequence>
 *         &lt;element name="sidPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="licenseUtility" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="licenseModule" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplyTKLasrLicense", propOrder = {
    "sidPath",
    "licenseUtility",
    "licenseModule"
})
public class ApplyTKLasrLicense
    extends InstallType
{

    // The propOrder on the class fixes the output order as sidPath, licenseUtility, licenseModule.
    // All three are required by the schema, but the setters accept null, and a null field is
    // simply left out when marshalled.
    @XmlElement(required = true)
    protected String sidPath;
    // This is a required element. Its order comes from the propOrder list above.
    @XmlElement(required = true)
    protected String licenseUtility;
    // This is a required element and comes last in the sequence.
    @XmlElement(required = true)
    protected String licenseModule;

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

    /**
     * Gets the value of the licenseUtility property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicenseUtility() {
        return licenseUtility;
    }

    /**
     * Sets the value of the licenseUtility property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicenseUtility(String value) {
        this.licenseUtility = value;
    }

    /**
     * Gets the value of the licenseModule property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicenseModule() {
        return licenseModule;
    }

    /**
     * Sets the value of the licenseModule property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicenseModule(String value) {
        this.licenseModule = value;
    }

}
