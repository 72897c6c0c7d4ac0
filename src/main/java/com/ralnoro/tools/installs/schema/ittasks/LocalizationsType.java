package com.ralnoro.tools.installs.schema.ittasks;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LocalizationsType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="LocalizationsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="localization" type="{}LocalizationType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalizationsType", propOrder = {"localization"})
public class LocalizationsType {

    // The list may be empty. Because this type has no other content, an empty list marshals as an
    // empty localizations element.
    protected List<LocalizationType> localization;

    /**
     * Gets the value of the localization property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the localization property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getLocalization().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link LocalizationType }
     *
     *
     */
    public List<LocalizationType> getLocalization() {
        // The list is created lazily and returned live. Add entries through this getter, since
        // there is no setter.
        if (localization == null) {
            localization = new ArrayList<LocalizationType>();
        }
        return this.localization;
    }

}
