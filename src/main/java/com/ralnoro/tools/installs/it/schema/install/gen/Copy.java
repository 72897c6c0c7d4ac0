/*
 * Binds the root copy element as an anonymous type with from and to elements, which propOrder
 * writes in that order. ObjectFactoryEx's createCopy builds the install package subclass instead
 * of this class.
 */
package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The from and to paths of a runFileUtility copy action.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "from",
    "to"
})
@XmlRootElement(name = "copy")
public class Copy
    extends InstallTaskData
{

    // The schema requires both paths, but the setters accept null, and a null path is simply left
    // out on marshal.
    @XmlElement(required = true)
    protected String from;
    @XmlElement(required = true)
    protected String to;

    public String getFrom() {
        return from;
    }

    public void setFrom(String value) {
        this.from = value;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String value) {
        this.to = value;
    }

}
