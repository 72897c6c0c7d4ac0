/*
 * Binds one locale element, whose data is all attributes: a required name, an optional default
 * flag and an optional file.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocaleType")
public class LocaleType {

    @XmlAttribute(required = true)
    protected String name;
    /**
     * The field has a leading underscore because default is a Java keyword. The annotation's name
     * keeps the XML attribute called default.
     */
    @XmlAttribute(name = "default")
    protected Boolean _default;
    @XmlAttribute
    protected String file;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isDefault() {
        // An absent attribute reads as false.
        if (_default == null) {
            return false;
        } else {
            return _default;
        }
    }

    public void setDefault(Boolean value) {
        this._default = value;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String value) {
        this.file = value;
    }

}
