/*
 * Maps one element whose six values are all XML attributes, so they appear in the start tag rather
 * than as child elements and carry no order. Action, hive and key are marked required, while name,
 * data and type stay null when absent; no setter checks either kind.
 */
package com.ralnoro.tools.installs.it.schema.uninstall;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One registry edit: the action, and the hive, key, value name, data and value type it was made on.
 * A key edit has no name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EditWindowsRegistry")
public class EditWindowsRegistry {

    @XmlAttribute(required = true)
    protected String action;
    @XmlAttribute(required = true)
    protected String hive;
    @XmlAttribute(required = true)
    protected String key;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String data;
    /**
     * Kept as free text; nothing here limits it to particular registry value types or relates it
     * to data.
     */
    @XmlAttribute
    protected String type;

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public String getHive() {
        return hive;
    }

    public void setHive(String value) {
        this.hive = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getData() {
        return data;
    }

    public void setData(String value) {
        this.data = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

}
