package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for ArgList complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArgList", propOrder = {
    "arg"
})
public class ArgList
    extends InstallTaskData
{

    // Each entry is an Arg element; the XML name differs from the field, while propOrder uses the
    // field name arg.
    @XmlElement(name = "Arg", required = true)
    protected List<String> arg;

    /**
     * Gets the value of the arg property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the arg property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArg().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getArg() {
        // Created on first access so callers never get null; an empty list marshals to no Arg
        // elements.
        if (arg == null) {
            arg = new ArrayList<String>();
        }
        return this.arg;
    }

}
