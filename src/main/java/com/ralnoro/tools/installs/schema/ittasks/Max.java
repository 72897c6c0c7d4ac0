package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for Max complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Max">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="exclusive" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Max", propOrder = {"value"})
public class Max {

    // XmlValue maps the element text to this String, and the only attribute allowed beside it is
    // exclusive. The text is kept as a String with no parsing.
    @XmlValue
    protected String value;
    @XmlAttribute
    protected Boolean exclusive;

    /**
     * Gets the value of the value property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the exclusive property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isExclusive() {
        // When the attribute is absent, exclusive reads as true, the schema default. A bound with
        // no attribute is therefore exclusive. Only an explicit false makes it inclusive.
        if (exclusive == null) {
            return true;
        } else {
            return exclusive;
        }
    }

    /**
     * Sets the value of the exclusive property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setExclusive(Boolean value) {
        this.exclusive = value;
    }

}
