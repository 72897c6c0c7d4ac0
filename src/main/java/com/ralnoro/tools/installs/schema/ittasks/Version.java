package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Version complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Version">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Max" type="{ittasks}Max" minOccurs="0"/>
 *         &lt;element name="Min" type="{ittasks}Min" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Version", propOrder = { "max", "min" })
public class Version {

    // The explicit name is needed because the schema element is capitalised and the field is not.
    // propOrder lists field names, so Max is written before Min.
    @XmlElement(name = "Max")
    protected Max max;
    @XmlElement(name = "Min")
    protected Min min;
    
    // JAXB needs a no-argument constructor to create instances when unmarshalling.
    public Version() {
    }

    /**
     * Gets the value of the max property.
     * 
     * @return possible object is {@link Max }
     * 
     */
    public Max getMax() {
        // Returns null when the document has no Max element, since both elements are optional.
        return max;
    }

    /**
     * Sets the value of the max property.
     * 
     * @param value
     *     allowed object is {@link Max }
     * 
     */
    public void setMax(Max value) {
        this.max = value;
    }

    /**
     * Gets the value of the min property.
     * 
     * @return possible object is {@link Min }
     * 
     */
    public Min getMin() {
        return min;
    }

    /**
     * Sets the value of the min property.
     * 
     * @param value
     *     allowed object is {@link Min }
     * 
     */
    public void setMin(Min value) {
        this.min = value;
    }

}
