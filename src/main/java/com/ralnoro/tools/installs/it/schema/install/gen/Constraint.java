package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Constraint complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="Constraint">
 *   &lt;complexContent>
 *     &lt;extension base="{}InstallTaskData">
 *       &lt;sequence>
 *         &lt;element name="PropertyMatch" type="{}PropertyMatchConstraint" minOccurs="0"/>
 *         &lt;element name="Locale" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Constraint", propOrder = {
    "propertyMatch",
    "locale"
})
public class Constraint
    extends InstallTaskData
{

    // This type holds at most one PropertyMatch and writes it before Locale, the reverse of
    // ConstrainBy; propOrder fixes that order. Both fields are optional and null when their
    // element is absent.
    @XmlElement(name = "PropertyMatch")
    protected PropertyMatchConstraint propertyMatch;
    @XmlElement(name = "Locale")
    protected String locale;

    /**
     * Gets the value of the propertyMatch property.
     * 
     * @return
     *     possible object is
     *     {@link PropertyMatchConstraint }
     *     
     */
    public PropertyMatchConstraint getPropertyMatch() {
        // This returns null, not an empty constraint, when no PropertyMatch was read, so callers
        // must check before use.
        return propertyMatch;
    }

    /**
     * Sets the value of the propertyMatch property.
     * 
     * @param value
     *     allowed object is
     *     {@link PropertyMatchConstraint }
     *     
     */
    public void setPropertyMatch(PropertyMatchConstraint value) {
        this.propertyMatch = value;
    }

    /**
     * Gets the value of the locale property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Sets the value of the locale property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocale(String value) {
        this.locale = value;
    }

}
