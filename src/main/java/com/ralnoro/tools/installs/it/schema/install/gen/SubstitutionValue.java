package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for SubstitutionValue complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubstitutionValue", propOrder = { "value" })
public class SubstitutionValue
    extends InstallTaskData {

    // Holds the element's text content, with whitespace kept as written.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "slashes")
    protected SubstitutionSlashes slashes;

    /**
     * Gets the value of the value property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the slashes property. Defaults to UNCHANGED if this
     * attribute is undefined.
     * 
     * @return possible object is {@link SubstitutionSlashes }
     * 
     */
    public SubstitutionSlashes getSlashes() {
        // An absent slashes attribute reads as UNCHANGED. setSlashes(null) omits the attribute on
        // output, yet this getter still returns UNCHANGED, so absent and explicit unchanged read
        // alike.
        if (slashes == null) {
            return SubstitutionSlashes.UNCHANGED;
        }
        return slashes;
    }

    /**
     * Sets the value of the slashes property.
     * 
     * @param value allowed object is {@link SubstitutionSlashes }
     * 
     */
    public void setSlashes(SubstitutionSlashes value) {
        this.slashes = value;
    }

}
