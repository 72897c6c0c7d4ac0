package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PropertyMatchConstraint complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertyMatchConstraint")
public class PropertyMatchConstraint
        extends InstallTaskData {

    /**
     * The explicit names equal the field names, so these attributes marshal exactly as in
     * PropertyMatch.
     */
    @XmlAttribute(name = "test")
    protected PropertyMatchTest test;
    @XmlAttribute(name = "match")
    protected String match;
    @XmlAttribute(name = "value")
    protected String value;

    /**
     * Gets the value of the test property.
     *
     * @return
     * possible object is
     * {@link PropertyMatchTest }
     *
     */
    public PropertyMatchTest getTest() {
        // A missing test reads as EQUALS here too, while the stored field stays null and the
        // attribute is left out on output.
        if (test == null) {
            return PropertyMatchTest.EQUALS;
        } else {
            return test;
        }
    }

    /**
     * Sets the value of the test property.
     *
     * @param value
     * allowed object is
     * {@link PropertyMatchTest }
     *
     */
    public void setTest(PropertyMatchTest value) {
        this.test = value;
    }

    /**
     * Gets the value of the match property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getMatch() {
        return match;
    }

    /**
     * Sets the value of the match property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setMatch(String value) {
        this.match = value;
    }

    /**
     * Gets the value of the value property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setValue(String value) {
        this.value = value;
    }

}
