package com.ralnoro.tools.installs.it.schema.install.gen;

import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for BatchRegistration complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchRegistration", propOrder = {
    "entryData"
})
public class BatchRegistration
    extends InstallType
{

    // Repeated entryData elements unmarshal into this list in document order.
    @XmlElement(required = true)
    protected List<EntryType> entryData;
    // Null when the attribute is missing; no size limit.
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;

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
        // Lazily created so callers never get null; this is the live list JAXB marshals, and an
        // empty one writes no entryData elements even though the schema requires one.
        if (entryData == null) {
            entryData = new ArrayList<EntryType>();
        }
        return this.entryData;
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
