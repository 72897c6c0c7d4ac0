/*
 * Binds the root arrayOption element as an anonymous type whose only content is one name element,
 * read and written through a plain getter and setter.
 */
package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An array option of the SAS configuration file, by name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name"
})
@XmlRootElement(name = "arrayOption")
public class ArrayOption
    extends InstallTaskData
{

    // The schema requires this, but nothing here rejects null, and a null name is left out when
    // marshalled.
    @XmlElement(required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
