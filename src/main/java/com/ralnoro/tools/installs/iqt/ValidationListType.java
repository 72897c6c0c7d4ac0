package com.ralnoro.tools.installs.iqt;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Java class for ValidationListType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="ValidationListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}sasfile" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationListType", propOrder = {
    "sasfile"
})
@XmlRootElement
public class ValidationListType {

    // Each sasfile child element becomes one ValidationType in this list.
    @XmlElement(name = "sasfile", required = true)
    protected List<ValidationType> sasfile;

    /**
     * Gets the value of the sasfile property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the sasfile property.
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getSasfile().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ValidationType }
     *
     * @return the sasfile property
     */
    public List<ValidationType> getSasfile() {
        // The list is created on first access, so getSasfile never returns null, even when no
        // sasfile elements were read.
        if (sasfile == null) {
            sasfile = new ArrayList<ValidationType>();
        }
        return this.sasfile;
    }

}
