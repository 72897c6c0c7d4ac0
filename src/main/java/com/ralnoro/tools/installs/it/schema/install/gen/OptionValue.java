/*
 * Binds the optionValue root element to Java through JAXB field access. The name, value and prefix
 * child elements are written in that order, and action is an XML attribute. Every field is reached
 * only through plain getters and setters.
 */
package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A scalar option of the SAS configuration file and the action taken on it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "value",
    "prefix"
})
@XmlRootElement(name = "optionValue")
public class OptionValue
    extends InstallTaskData
{

    // Required only for schema validation; this class leaves name null until it is set or
    // unmarshalled.
    @XmlElement(required = true)
    protected String name;
    // value and prefix have no annotation, so they map to optional elements named after the fields
    // and stay null when absent.
    protected String value;
    protected String prefix;
    // The adapter trims action on read and folds inner whitespace runs to one space.
    @XmlAttribute(name = "action", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String action;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
        this.prefix = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

}
