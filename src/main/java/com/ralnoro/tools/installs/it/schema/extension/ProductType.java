package com.ralnoro.tools.installs.it.schema.extension;

import com.ralnoro.tools.installs.it.schema.install.gen.Extension;
import com.ralnoro.tools.installs.it.schema.install.gen.InstallTaskData;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The fields are bound directly. Extension is drawn from the install schema package rather than
 * this one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductType", propOrder = {
    "extension"
})
public class ProductType
    extends InstallTaskData
{

    // An empty namespace puts this element in no namespace, overriding the qualified default set
    // for this package.
    @XmlElement(namespace = "", required = true)
    protected Extension extension;
    // This is an optional attribute and stays null when absent.
    @XmlAttribute
    protected String name;

    /**
     * Gets the value of the extension property.
     * 
     * @return
     *     possible object is
     *     {@link Extension }
     *     
     */
    public Extension getExtension() {
        return extension;
    }

    /**
     * Sets the value of the extension property.
     * 
     * @param value
     *     allowed object is
     *     {@link Extension }
     *     
     */
    public void setExtension(Extension value) {
        this.extension = value;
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

}
