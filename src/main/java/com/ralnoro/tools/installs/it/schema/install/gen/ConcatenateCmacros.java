package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ConcatenateCmacros complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConcatenateCmacros", propOrder = {
    "paths"
})
public class ConcatenateCmacros
    extends InstallType
{

    // The XML element is Paths, capitalised, while propOrder names the field paths; required, but
    // null if absent without schema validation.
    @XmlElement(name = "Paths", required = true)
    protected PathsList paths;

    /**
     * Gets the value of the paths property.
     * 
     * @return
     *     possible object is
     *     {@link PathsList }
     *     
     */
    public PathsList getPaths() {
        return paths;
    }

    /**
     * Sets the value of the paths property.
     * 
     * @param value
     *     allowed object is
     *     {@link PathsList }
     *     
     */
    public void setPaths(PathsList value) {
        this.paths = value;
    }

}
