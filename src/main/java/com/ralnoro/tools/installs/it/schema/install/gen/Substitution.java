package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "pattern", "value" })
@XmlRootElement(name = "substitution")
public class Substitution
    extends InstallTaskData {

    // name has no required flag and may be null, while pattern and value are required by the
    // schema. All three are child elements, written in the order name, pattern, value.
    protected String name;
    // No whitespace adapter is applied here, so the pattern text keeps leading and trailing spaces
    // exactly as written.
    @XmlElement(required = true)
    protected String pattern;
    @XmlElement(required = true)
    protected SubstitutionValue value;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the pattern property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Sets the value of the pattern property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPattern(String value) {
        this.pattern = value;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return possible object is {@link SubstitutionValue }
     * 
     */
    public SubstitutionValue getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value allowed object is {@link SubstitutionValue }
     * 
     */
    public void setValue(SubstitutionValue value) {
        this.value = value;
    }

}
