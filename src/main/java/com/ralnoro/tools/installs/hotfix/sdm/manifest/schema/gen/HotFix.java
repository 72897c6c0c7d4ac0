package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * Representation of <hotFix> element in the manifest
 *
 */
//@formatter:off
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "productCode", "hotFixId", "archiveFile" })
@XmlRootElement(name = "hotFix")
//@formatter:on
public class HotFix {
	
	//@formatter:off
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
	//@formatter:on
	protected String productCode;
    
    //@formatter:off
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    //@formatter:on
    protected String hotFixId;
    
    //@formatter:off
    @XmlElement(required = true)
    //@formatter:on
    protected List<ArchiveFile> archiveFile;

    /**
     * Gets the value of the productCode property.
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Sets the value of the productCode property.
     */
    public void setProductCode(String value) {
        this.productCode = value;
    }

    /**
     * Gets the value of the hotFixId property.
     */
    public String getHotFixId() {
        return hotFixId;
    }

    /**
     * Sets the value of the hotFixId property.
     */
    public void setHotFixId(String value) {
        this.hotFixId = value;
    }

    /**
     * Gets the value of the archiveFile property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the archiveFile property.
     */
    public List<ArchiveFile> getArchiveFile() {
        // The live list is created on first access; mutating it changes what is marshalled.
        if (archiveFile == null) {
            archiveFile = new ArrayList<ArchiveFile>();
        }
        return this.archiveFile;
    }    
}
