package com.ralnoro.tools.installs.it.schema.install.gen;

import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for CreateUnixLink complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="CreateUnixLink">
 *   &lt;complexContent>
 *     &lt;extension base="{}InstallType">
 *       &lt;sequence>
 *         &lt;element ref="{}entryData" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="linkname" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="target" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="directoryToClone" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="cloneDirectoryPath" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="clonedRecursively" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="linkRelativeToTarget" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateUnixLink", propOrder = {
    "entryData"
})
public class CreateUnixLink
    extends InstallType
{

    // The element name is taken from the field and matches the global entryData element, so
    // renaming the field would break the mapping. An empty list marshals to no elements, although
    // the schema expects one or more.
    @XmlElement(required = true)
    protected List<EntryType> entryData;
    // anySimpleType has no whitespace adapter, so linkname keeps leading and trailing spaces.
    // target and the clone paths below are collapsed on read.
    @XmlAttribute(name = "linkname", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String linkname;
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;
    @XmlAttribute(name = "target", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String target;
    // This is optional and null when absent. As an NCName it is collapsed on read, so "  dir  "
    // becomes "dir".
    @XmlAttribute(name = "directoryToClone")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String directoryToClone;
    @XmlAttribute(name = "cloneDirectoryPath")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String cloneDirectoryPath;
    // A Boolean is used rather than boolean so that an absent attribute stays null and is left out
    // on marshal.
    @XmlAttribute(name = "clonedRecursively")
    protected Boolean clonedRecursively;
    @XmlAttribute(name = "linkRelativeToTarget")
    protected Boolean linkRelativeToTarget;

    /**
     * Gets the value of the entryData property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the entryData property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEntryData().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EntryType }
     * 
     * 
     */
    public List<EntryType> getEntryData() {
        // The list is created lazily so callers can add without a null check. There is no setter,
        // so the returned list is the only way to change the entries.
        if (entryData == null) {
            entryData = new ArrayList<EntryType>();
        }
        return this.entryData;
    }

    /**
     * Gets the value of the linkname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLinkname() {
        return linkname;
    }

    /**
     * Sets the value of the linkname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLinkname(String value) {
        this.linkname = value;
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

    /**
     * Gets the value of the target property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTarget() {
        return target;
    }

    /**
     * Sets the value of the target property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTarget(String value) {
        this.target = value;
    }

    /**
     * Gets the value of the directoryToClone property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDirectoryToClone() {
        return directoryToClone;
    }

    /**
     * Sets the value of the directoryToClone property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDirectoryToClone(String value) {
        this.directoryToClone = value;
    }

    /**
     * Gets the value of the cloneDirectoryPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCloneDirectoryPath() {
        return cloneDirectoryPath;
    }

    /**
     * Sets the value of the cloneDirectoryPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCloneDirectoryPath(String value) {
        this.cloneDirectoryPath = value;
    }

    /**
     * Gets the value of the clonedRecursively property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isClonedRecursively() {
        // This returns the raw Boolean, which is null when the attribute was absent.
        return clonedRecursively;
    }

    /**
     * Sets the value of the clonedRecursively property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setClonedRecursively(Boolean value) {
        this.clonedRecursively = value;
    }

    /**
     * Gets the value of the linkRelativeToTarget property.
     * 
     */
    public boolean isLinkRelativeToTarget() {
        // An absent attribute counts as true here; clonedRecursively has no such default. Passing
        // null to the setter restores this default and omits the attribute on marshal.
        if (linkRelativeToTarget == null) {
            return true;
        } else {
            return linkRelativeToTarget;
        }
    }

    /**
     * Sets the value of the linkRelativeToTarget property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setLinkRelativeToTarget(Boolean value) {
        this.linkRelativeToTarget = value;
    }

}
