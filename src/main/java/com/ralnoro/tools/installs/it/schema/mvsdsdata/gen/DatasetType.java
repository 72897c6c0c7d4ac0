/*
 * Holds five text columns that JAXB reads and writes through the fields, written out in the
 * propOrder sequence whatever order the setters ran in. Getters and setters copy and check
 * nothing, so a required MVS2BDSCODE can still be null.
 */
package com.ralnoro.tools.installs.it.schema.mvsdsdata.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One data set row. MVS2BDSCODE is the two-byte code the row is looked up by (e.g. CC); templates
 * read the other columns by name through their getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatasetType", propOrder = {
    "mvs2BDSCODE",
    "loqual",
    "datasettype",
    "spaceparms",
    "nosal"
})
public class DatasetType {

    // The mvsdsdata subclass compares, hashes and prints rows by reading this class's declared
    // fields reflectively, so adding or removing a field here changes its equality, hash and text.
    @XmlElement(name = "MVS2BDSCODE", required = true)
    protected String mvs2BDSCODE;
    @XmlElement(name = "LOQUAL")
    protected String loqual;
    @XmlElement(name = "DATASETTYPE")
    protected String datasettype;
    @XmlElement(name = "SPACEPARMS")
    protected String spaceparms;
    @XmlElement(name = "NOSAL")
    protected String nosal;

    public String getMVS2BDSCODE() {
        return mvs2BDSCODE;
    }

    public void setMVS2BDSCODE(String value) {
        this.mvs2BDSCODE = value;
    }

    public String getLOQUAL() {
        return loqual;
    }

    public void setLOQUAL(String value) {
        this.loqual = value;
    }

    public String getDATASETTYPE() {
        return datasettype;
    }

    public void setDATASETTYPE(String value) {
        this.datasettype = value;
    }

    public String getSPACEPARMS() {
        return spaceparms;
    }

    public void setSPACEPARMS(String value) {
        this.spaceparms = value;
    }

    public String getNOSAL() {
        return nosal;
    }

    public void setNOSAL(String value) {
        this.nosal = value;
    }

}
