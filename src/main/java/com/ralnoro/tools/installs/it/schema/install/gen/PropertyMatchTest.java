/*
 * Maps the XML strings "equals" and "notequals" to enum constants for JAXB, converting both ways
 * through value() and fromValue().
 */
package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PropertyMatchTest.
 *
 */
@XmlType(name = "PropertyMatchTest")
@XmlEnum
public enum PropertyMatchTest {

    @XmlEnumValue("equals")
    EQUALS("equals"),
    @XmlEnumValue("notequals")
    NOTEQUALS("notequals");
    private final String value;

    PropertyMatchTest(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static PropertyMatchTest fromValue(String v) {
        for (PropertyMatchTest c : PropertyMatchTest.values()) {
            // Case-sensitive, so "Equals" matches neither constant.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached for any unknown string or null, since c.value is never null.
        throw new IllegalArgumentException(v);
    }

}
