/*
 * Binds the PathsList type, a sequence of repeated path string elements, to Java through JAXB
 * field access.
 */
package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths of a ConcatenateCmacros task, one path element each.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathsList", propOrder = {
    "path"
})
public class PathsList
    extends InstallTaskData
{

    @XmlElement(required = true)
    protected List<String> path;

    // Created lazily, so an absent list comes back empty, not null; the list is live, so changes
    // show up when marshalled.
    public List<String> getPath() {
        if (path == null) {
            path = new ArrayList<String>();
        }
        return this.path;
    }

}
