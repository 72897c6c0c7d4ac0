/*
 * Binds a file check for JAXB: the required name and version attributes, and a required regCmp
 * child element that holds one ComparisonType constant.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Compares the version of a file with the given version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileCheckType", propOrder = { "regCmp" })
public class FileCheckType {

    // JAXB maps the element text to ComparisonType by constant name, so text such as GREATERTHAN
    // binds directly. required=true is checked only by schema validation, so a missing element
    // leaves this field null.
    @XmlElement(required = true)
    protected ComparisonType regCmp;
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String version;

    public ComparisonType getRegCmp() {
        return regCmp;
    }

    public void setRegCmp(ComparisonType value) {
        this.regCmp = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

}
