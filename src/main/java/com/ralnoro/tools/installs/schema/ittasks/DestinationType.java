/*
 * Binds one destination element for JAXB: the element's text goes to value, and the optional
 * platform and targethost attributes go to their own fields. The getters and setters only read and
 * write these three fields.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * An install destination; platform and targethost limit it to one package host and OS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DestinationType", propOrder = { "value" })
public class DestinationType {

    // As the @XmlValue, this field holds the element's text, so the type can carry attributes but
    // no child elements.
    @XmlValue
    protected String value;
    @XmlAttribute
    protected String platform;
    @XmlAttribute
    protected String targethost;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String value) {
        this.platform = value;
    }

    public String getTargethost() {
        return targethost;
    }

    public void setTargethost(String value) {
        this.targethost = value;
    }

}
