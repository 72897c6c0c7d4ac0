/*
 * Binds a pre-registry check for JAXB: four required string attributes that name a registry root,
 * key, value name and expected value, and a required regCmp child element holding a
 * ComparisonType.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A registry check made before the ordinary checks; a match means the executable is needed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PreRegCheckType", propOrder = { "regCmp" })
public class PreRegCheckType {

    // This is mapped by enum constant name, so the element text must be GREATERTHAN, LESSTHAN,
    // NOTEQUAL or NOTEXIST. Any other text does not bind to a constant.
    @XmlElement(required = true)
    protected ComparisonType regCmp;
    @XmlAttribute(required = true)
    protected String regRoot;
    @XmlAttribute(required = true)
    protected String regKey;
    @XmlAttribute(required = true)
    protected String regName;
    // This is held as an unparsed String, and this class makes no comparison itself.
    @XmlAttribute(required = true)
    protected String regValue;

    public ComparisonType getRegCmp() {
        return regCmp;
    }

    public void setRegCmp(ComparisonType value) {
        this.regCmp = value;
    }

    public String getRegRoot() {
        return regRoot;
    }

    public void setRegRoot(String value) {
        this.regRoot = value;
    }

    public String getRegKey() {
        return regKey;
    }

    public void setRegKey(String value) {
        this.regKey = value;
    }

    public String getRegName() {
        return regName;
    }

    public void setRegName(String value) {
        this.regName = value;
    }

    public String getRegValue() {
        return regValue;
    }

    public void setRegValue(String value) {
        this.regValue = value;
    }

}
