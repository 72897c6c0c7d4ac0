/*
 * Binds the SetEnvironment type to Java through JAXB field access. The required name and value
 * elements are written first, then an optional delimiter, and all three are exposed through plain
 * getters and setters.
 */
package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Sets an environment variable; with a delimiter the value is added to a list value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SetEnvironment", propOrder = {
    "name",
    "value",
    "delimiter"
})
public class SetEnvironment
    extends InstallType
{

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String value;
    // With no annotation, delimiter maps to an optional element and stays null when the XML omits
    // it.
    protected String delimiter;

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

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String value) {
        this.delimiter = value;
    }

}
