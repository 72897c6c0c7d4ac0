/*
 * Binds an install element for JAXB: an optional Hotfix, any number of Destination elements and an
 * optional TargetByBaseHost flag, written in that order as propOrder sets it.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstallType", propOrder = { "hotfix", "destination", "targetByBaseHost" })
public class InstallType {

    @XmlElement(name = "Hotfix")
    protected Hotfix hotfix;
    // Repeated Destination elements collect in this list in document order. The list has no
    // setter.
    @XmlElement(name = "Destination")
    protected List<DestinationType> destination;
    // Null when the element is absent; isTargetByBaseHost then returns null.
    @XmlElement(name = "TargetByBaseHost")
    protected Boolean targetByBaseHost;

    public Hotfix getHotfix() {
        return hotfix;
    }

    public void setHotfix(Hotfix value) {
        this.hotfix = value;
    }

    public List<DestinationType> getDestination() {
        // The list is created on first access so the getter never returns null, and callers add
        // destinations through the returned list.
        if (destination == null) {
            destination = new ArrayList<DestinationType>();
        }
        return this.destination;
    }

    public Boolean isTargetByBaseHost() {
        return targetByBaseHost;
    }

    public void setTargetByBaseHost(Boolean value) {
        this.targetByBaseHost = value;
    }

}
