package com.ralnoro.tools.installs.schema.ittasks;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LocalesType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="LocalesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="localizations" type="{}LocalizationsType"/>
 *         &lt;element name="localesForHost" type="{}LocalesForHostType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalesType", propOrder = {"localizations", "localesForHost"})
public class LocalesType {

    // Both elements are required by the schema, which expects at least one localesForHost. An
    // object built in code is not checked for this unless schema validation is turned on.
    @XmlElement(required = true)
    protected LocalizationsType localizations;
    @XmlElement(required = true)
    protected List<LocalesForHostType> localesForHost;

    /**
     * Gets the value of the localizations property.
     *
     * @return
     *     possible object is
     *     {@link LocalizationsType }
     *
     */
    public LocalizationsType getLocalizations() {
        return localizations;
    }

    /**
     * Sets the value of the localizations property.
     *
     * @param value
     *     allowed object is
     *     {@link LocalizationsType }
     *
     */
    public void setLocalizations(LocalizationsType value) {
        this.localizations = value;
    }

    /**
     * Gets the value of the localesForHost property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the localesForHost property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getLocalesForHost().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link LocalesForHostType }
     *
     *
     */
    public List<LocalesForHostType> getLocalesForHost() {
        // The list is lazily created and live, so add hosts through this getter. If the list is
        // left empty, the output breaks the schema's minimum of one.
        if (localesForHost == null) {
            localesForHost = new ArrayList<LocalesForHostType>();
        }
        return this.localesForHost;
    }

}
