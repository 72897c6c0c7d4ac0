package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for InstallMSIPackage complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InstallMSIPackage">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.ralnoro.com/installs/it/install}CommandLineArgType">
 *       &lt;sequence>
 *         &lt;element name="msiPackage" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="guidRegistryKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstallMSIPackage", propOrder = {
    "msiPackage",
    "guidRegistryKey"
})
public class InstallMSIPackage
    extends CommandLineArgType
{

    // This is a required element and comes before guidRegistryKey, after the inherited ArgList.
    @XmlElement(required = true)
    protected String msiPackage;
    // This is optional and stays null when absent.
    protected String guidRegistryKey;

    /**
     * Gets the value of the msiPackage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMsiPackage() {
        return msiPackage;
    }

    /**
     * Sets the value of the msiPackage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMsiPackage(String value) {
        this.msiPackage = value;
    }

    /**
     * Gets the value of the guidRegistryKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGuidRegistryKey() {
        return guidRegistryKey;
    }

    /**
     * Sets the value of the guidRegistryKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGuidRegistryKey(String value) {
        this.guidRegistryKey = value;
    }

}
