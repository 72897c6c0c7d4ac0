/*
 * Maps each allowed XML text of the slashes attribute to an enum constant and back, with value()
 * giving the text and fromValue() doing the reverse lookup.
 */
package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SubstitutionSlashes.
 * 
 */
@XmlType(name = "SubstitutionSlashes")
@XmlEnum
public enum SubstitutionSlashes {

    @XmlEnumValue("unix")
    UNIX("unix"),

    @XmlEnumValue("windows")
    WINDOWS("windows"),

    @XmlEnumValue("platform")
    PLATFORM("platform"),

    @XmlEnumValue("doublewindows")
    DOUBLEWINDOWS("doublewindows"),

    @XmlEnumValue("unchanged")
    UNCHANGED("unchanged");
    private final String value;

    SubstitutionSlashes(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares exactly and case-sensitively against each constant's text, so "Unix" or null
     * matches nothing and ends in an IllegalArgumentException built from the input.
     */
    public static SubstitutionSlashes fromValue(String v) {
        for (SubstitutionSlashes c : SubstitutionSlashes.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
