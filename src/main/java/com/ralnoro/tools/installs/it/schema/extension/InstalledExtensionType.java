package com.ralnoro.tools.installs.it.schema.extension;

import com.ralnoro.tools.installs.it.schema.install.gen.InstallTaskData;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields directly; the accessors below are for Java
 * callers only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstalledExtensionType", propOrder = {
    "product"
})
public class InstalledExtensionType
    extends InstallTaskData
{

    // The element is marked required, but that is only enforced if a schema is set on the
    // marshaller or unmarshaller.
    @XmlElement(required = true)
    protected List<ProductType> product;
    // This is an optional attribute, so it stays null when absent.
    @XmlAttribute
    protected String extname;

    /**
     * Gets the value of the product property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the product property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProduct().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProductType }
     * 
     * 
     */
    public List<ProductType> getProduct() {
        // Lazily created so callers never see null, even when no product elements were read.
        if (product == null) {
            product = new ArrayList<ProductType>();
        }
        return this.product;
    }

    /**
     * Gets the value of the extname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExtname() {
        return extname;
    }

    /**
     * Sets the value of the extname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExtname(String value) {
        this.extname = value;
    }

}
