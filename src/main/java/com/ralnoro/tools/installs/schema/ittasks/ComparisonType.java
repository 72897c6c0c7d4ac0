package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * How a registry value or file version is compared with the expected one.
 */
@XmlType(name = "ComparisonType")
@XmlEnum
public enum ComparisonType {

    GREATERTHAN,
    LESSTHAN,
    NOTEQUAL,
    NOTEXIST;

    public String value() {
        return name();
    }

    public static ComparisonType fromValue(String v) {
        return valueOf(v);
    }

}
