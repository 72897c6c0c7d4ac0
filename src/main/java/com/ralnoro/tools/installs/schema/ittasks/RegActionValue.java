/*
 * Binds one XML enum value, DELETE, whose text is its constant name; fromValue uses valueOf, so
 * any other string throws IllegalArgumentException.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The registry action of a post update.
 */
@XmlType(name = "RegActionValue")
@XmlEnum
public enum RegActionValue {

    DELETE;

    public String value() {
        return name();
    }

    public static RegActionValue fromValue(String v) {
        return valueOf(v);
    }

}
