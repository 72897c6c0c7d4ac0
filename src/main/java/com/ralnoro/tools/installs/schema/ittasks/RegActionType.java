/*
 * Binds a registry action for JAXB: required regRoot and regKey attributes, an optional regName
 * attribute, and a required regAction child element holding a RegActionValue.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A registry edit made after an executable ran; without regName the whole key is meant.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegActionType", propOrder = { "regAction" })
public class RegActionType {

    // required=true only documents the schema. Without validation, a missing element leaves this
    // field null.
    @XmlElement(required = true)
    protected RegActionValue regAction;
    @XmlAttribute(required = true)
    protected String regRoot;
    @XmlAttribute(required = true)
    protected String regKey;
    // This is the only optional attribute here. When it is absent the getter returns null, which
    // the class comment treats as meaning the whole key.
    @XmlAttribute
    protected String regName;

    public RegActionValue getRegAction() {
        return regAction;
    }

    public void setRegAction(RegActionValue value) {
        this.regAction = value;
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

}
