/*
 * Binds the locales of one host for JAXB: the required host and optional twoByte attributes, plus
 * a repeated locale child list.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The locales of one host; on mvs, twoByte names the encoding they belong to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalesForHostType", propOrder = { "locale" })
public class LocalesForHostType {

    // With no @XmlElement, the child element name defaults to the field name, locale, and entries
    // keep their document order.
    protected List<LocaleType> locale;
    @XmlAttribute(required = true)
    protected String host;
    @XmlAttribute
    protected String twoByte;

    public List<LocaleType> getLocale() {
        // The list is created lazily so the getter never returns null. It has no setter and is
        // changed in place.
        if (locale == null) {
            locale = new ArrayList<LocaleType>();
        }
        return this.locale;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String value) {
        this.host = value;
    }

    public String getTwoByte() {
        return twoByte;
    }

    public void setTwoByte(String value) {
        this.twoByte = value;
    }

}
