package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Hotfix complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Hotfix">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Name"/>
 *         &lt;element ref="{}Version" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ToolingRestartRequiredBeforeApplying" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Hotfix", propOrder = {"name", "version"})
public class Hotfix {

    // Name is a required element and is written before Version, following propOrder. JAXB does not
    // enforce required=true when building objects in code, so a null name simply omits the
    // element.
    @XmlElement(name = "Name", required = true)
    protected String name;
    @XmlElement(name = "Version")
    protected Version version;
    // The XML attribute name is given explicitly because it starts with an upper-case letter,
    // while the Java field does not. Without the name, JAXB would derive a lower-case attribute
    // name.
    @XmlAttribute(name = "ToolingRestartRequiredBeforeApplying")
    protected Boolean toolingRestartRequiredBeforeApplying;

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return
     *     possible object is
     *     {@link Version }
     *
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value
     *     allowed object is
     *     {@link Version }
     *
     */
    public void setVersion(Version value) {
        this.version = value;
    }

    /**
     * Gets the value of the toolingRestartRequiredBeforeApplying property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isToolingRestartRequiredBeforeApplying() {
        // An absent attribute reads as false, the schema default.
        // setToolingRestartRequiredBeforeApplying(null) returns to that state.
        if (toolingRestartRequiredBeforeApplying == null) {
            return false;
        } else {
            return toolingRestartRequiredBeforeApplying;
        }
    }

    /**
     * Sets the value of the toolingRestartRequiredBeforeApplying property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setToolingRestartRequiredBeforeApplying(Boolean value) {
        this.toolingRestartRequiredBeforeApplying = value;
    }

}
