package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "target",
    "install"
})
@XmlRootElement(name = "project")
public class Project
    extends InstallTaskData
{

    // required only shapes the schema. Nothing here stops a Project with an empty list from being
    // marshalled, and propOrder writes every target element before install.
    @XmlElement(required = true)
    protected List<Target> target;
    // install is optional and stays null when the element is absent.
    protected InstallType install;
    // mode is null when the attribute is missing. No default is supplied, unlike test in
    // PropertyMatch.
    @XmlAttribute(name = "mode")
    protected String mode;

    /**
     * Gets the value of the target property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the target property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTarget().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Target }
     *
     *
     */
    public List<Target> getTarget() {
        // The list is created on first access, so callers never get null. Because there is no
        // setter, all changes go through the live list returned here.
        if (target == null) {
            target = new ArrayList<Target>();
        }
        return this.target;
    }

    /**
     * Gets the value of the install property.
     *
     * @return
     *     possible object is
     *     {@link InstallType }
     *
     */
    public InstallType getInstall() {
        return install;
    }

    /**
     * Sets the value of the install property.
     *
     * @param value
     *     allowed object is
     *     {@link InstallType }
     *
     */
    public void setInstall(InstallType value) {
        this.install = value;
    }

    /**
     * Gets the value of the mode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMode(String value) {
        this.mode = value;
    }

}
