package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PropertyMatch complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertyMatch")
public class PropertyMatch
    extends InstallTaskData
{

    /**
     * With no explicit name, the attribute takes the field name "test". Field access means JAXB
     * reads this field, not getTest, so a missing attribute is still omitted when written back.
     */
    @XmlAttribute
    protected PropertyMatchTest test;
    @XmlAttribute
    protected String match;
    /**
     * Both match and value are optional attributes with no default. Either one may be null after
     * unmarshalling.
     */
    @XmlAttribute
    protected String value;

    /**
     * Gets the value of the test property.
     *
     * @return
     *     possible object is
     *     {@link PropertyMatchTest }
     *
     */
    public PropertyMatchTest getTest() {
        // A missing attribute reads as EQUALS, and setTest(null) brings that default back. The
        // field itself stays null, so the default is never written out.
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
     *     allowed object is
     *     {@link PropertyMatchTest }
     *
     */
    public void setTest(PropertyMatchTest value) {
        this.test = value;
    }

    /**
     * Gets the value of the match property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMatch() {
        return match;
    }

    /**
     * Sets the value of the match property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMatch(String value) {
        this.match = value;
    }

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

}
