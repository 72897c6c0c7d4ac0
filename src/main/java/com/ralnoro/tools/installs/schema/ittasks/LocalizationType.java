package com.ralnoro.tools.installs.schema.ittasks;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LocalizationType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="LocalizationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="language" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="localeRef" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalizationType", propOrder = {"language"})
public class LocalizationType {

    // Zero or more language elements are allowed. An empty list writes nothing.
    protected List<String> language;
    // localeRef is a required attribute with no default. It is null until unmarshalled or set.
    @XmlAttribute(required = true)
    protected String localeRef;

    /**
     * Gets the value of the language property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the language property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getLanguage().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getLanguage() {
        // The list is created on first access and returned live, so edits to it are kept on this
        // object.
        if (language == null) {
            language = new ArrayList<String>();
        }
        return this.language;
    }

    /**
     * Gets the value of the localeRef property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLocaleRef() {
        return localeRef;
    }

    /**
     * Sets the value of the localeRef property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLocaleRef(String value) {
        this.localeRef = value;
    }

}
