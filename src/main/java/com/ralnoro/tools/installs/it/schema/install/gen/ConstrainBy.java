package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for ConstrainBy complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="ConstrainBy">
 *   &lt;complexContent>
 *     &lt;extension base="{}InstallTaskData">
 *       &lt;sequence>
 *         &lt;element name="Locale" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PropertyMatch" type="{}PropertyMatchConstraint" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="FileExist" type="{}FileExistConstraint" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConstrainBy", propOrder = {
    "locale",
    "propertyMatch",
    "fileExist"
})
public class ConstrainBy
    extends InstallTaskData
{

    // propOrder writes Locale, then PropertyMatch, then FileExist, which is the order the schema
    // sequence expects. Changing propOrder changes the output order. Locale is optional and null
    // when absent.
    @XmlElement(name = "Locale")
    protected String locale;
    @XmlElement(name = "PropertyMatch")
    protected List<PropertyMatchConstraint> propertyMatch;
    @XmlElement(name = "FileExist")
    protected List<FileExistConstraint> fileExist;

    /**
     * Gets the value of the locale property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Sets the value of the locale property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocale(String value) {
        this.locale = value;
    }

    /**
     * Gets the value of the propertyMatch property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the propertyMatch property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPropertyMatch().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PropertyMatchConstraint }
     * 
     * 
     */
    public List<PropertyMatchConstraint> getPropertyMatch() {
        // This never returns null, so an absent PropertyMatch list and an empty one look the same
        // to callers. An empty list writes no elements.
        if (propertyMatch == null) {
            propertyMatch = new ArrayList<PropertyMatchConstraint>();
        }
        return this.propertyMatch;
    }

    /**
     * Gets the value of the fileExist property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fileExist property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFileExist().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FileExistConstraint }
     * 
     * 
     */
    public List<FileExistConstraint> getFileExist() {
        // This uses the same lazy creation as getPropertyMatch. There is no setter, so items added
        // through the returned list are exactly what gets marshalled.
        if (fileExist == null) {
            fileExist = new ArrayList<FileExistConstraint>();
        }
        return this.fileExist;
    }

}
