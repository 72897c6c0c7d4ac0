package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The hosts a task runs on, as one name text (e.g. "lax lx6 w32"); a task runs on a host whose
 * suffix the name contains.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HostList", propOrder = {
    "name"
})
public class HostList
    extends InstallTaskData
{

    @XmlElement(required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
