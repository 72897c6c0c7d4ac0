package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>
 * Java class for CreateWindowsShortcut complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="CreateWindowsShortcut">
 *   &lt;complexContent>
 *     &lt;extension base="{}InstallType">
 *       &lt;sequence>
 *         &lt;element name="delete" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="createForSingleUser" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/>
 *         &lt;element name="folderName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="displayName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="targetName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="arguments" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="startDirectoryName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="shortcutIconFile" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateWindowsShortcut", propOrder = {
    "delete",
    "createForSingleUser",
    "folderName",
    "displayName",
    "targetName",
    "arguments",
    "startDirectoryName",
    "shortcutIconFile"
})
public class CreateWindowsShortcut
    extends InstallType
{

    // There is no annotation, so the element is named after the field. As a primitive, a missing
    // delete element reads as false, and the value is always written on marshal even if never set.
    protected boolean delete;
    // defaultValue fills in a value only when the element is present but empty. An absent element
    // keeps the Java default, which is also false. Either way the flag is always written.
    @XmlElement(defaultValue = "false")
    protected boolean createForSingleUser;
    // Required strings are not checked on unmarshal without a schema, so any of them may be null
    // after reading. A null field is left out on marshal.
    @XmlElement(required = true)
    protected String folderName;
    @XmlElement(required = true)
    protected String displayName;
    @XmlElement(required = true)
    protected String targetName;
    // An empty arguments element unmarshals as "", not null, so callers cannot rely on null to
    // mean no arguments.
    @XmlElement(required = true)
    protected String arguments;
    @XmlElement(required = true)
    protected String startDirectoryName;
    // This is optional and null when absent. Setting null drops the element from the output.
    protected String shortcutIconFile;
    // This is an attribute, so propOrder does not cover it. It is null if absent, and BigInteger
    // holds any xs:integer.
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;

    /**
     * Gets the value of the delete property.
     * 
     */
    public boolean isDelete() {
        return delete;
    }

    /**
     * Sets the value of the delete property.
     * 
     */
    public void setDelete(boolean value) {
        this.delete = value;
    }

    /**
     * Gets the value of the createForSingleUser property.
     * 
     */
    public boolean isCreateForSingleUser() {
        return createForSingleUser;
    }

    /**
     * Sets the value of the createForSingleUser property.
     * 
     */
    public void setCreateForSingleUser(boolean value) {
        this.createForSingleUser = value;
    }

    /**
     * Gets the value of the folderName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * Sets the value of the folderName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFolderName(String value) {
        this.folderName = value;
    }

    /**
     * Gets the value of the displayName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the targetName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * Sets the value of the targetName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetName(String value) {
        this.targetName = value;
    }

    /**
     * Gets the value of the arguments property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArguments() {
        return arguments;
    }

    /**
     * Sets the value of the arguments property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArguments(String value) {
        this.arguments = value;
    }

    /**
     * Gets the value of the startDirectoryName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStartDirectoryName() {
        return startDirectoryName;
    }

    /**
     * Sets the value of the startDirectoryName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStartDirectoryName(String value) {
        this.startDirectoryName = value;
    }

    /**
     * Gets the value of the shortcutIconFile property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getShortcutIconFile() {
        return shortcutIconFile;
    }

    /**
     * Sets the value of the shortcutIconFile property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setShortcutIconFile(String value) {
        this.shortcutIconFile = value;
    }

    /**
     * Gets the value of the sequence property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setSequence(BigInteger value) {
        this.sequence = value;
    }

}
