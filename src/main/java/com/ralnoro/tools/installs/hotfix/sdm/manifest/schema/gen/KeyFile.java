package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Representation of <keyFile> element in the manifest
 *
 */
//@formatter:off
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "keyFilename", "minVersion", "maxVersion", "updateVersion" })
@XmlRootElement(name = "keyFile")
//@formatter:on
public class KeyFile {
	
	//@formatter:off
    @XmlElement(required = true)
	//@formatter:on
    protected String keyFilename;
    
    //@formatter:off
    @XmlElement(required = true)
    //@formatter:on
    protected String minVersion;
    
    //@formatter:off
    @XmlElement(required = true)
    //@formatter:on
    protected String maxVersion;
    
    //@formatter:off
    @XmlElement(required = true)
    //@formatter:on
    protected String updateVersion;

    /**
     * Gets the value of the keyFilename property.
     */
    public String getKeyFilename() {
        return keyFilename;
    }

    /**
     * Sets the value of the keyFilename property.
     */
    public void setKeyFilename(String value) {
        this.keyFilename = value;
    }

    /**
     * Gets the value of the minVersion property.
     */
    public String getMinVersion() {
        return minVersion;
    }

    /**
     * Sets the value of the minVersion property.
     */
    public void setMinVersion(String value) {
        this.minVersion = value;
    }

    /**
     * Gets the value of the maxVersion property.
     */
    public String getMaxVersion() {
        return maxVersion;
    }

    /**
     * Sets the value of the maxVersion property.
     */
    public void setMaxVersion(String value) {
        this.maxVersion = value;
    }

    /**
     * Gets the value of the updateVersion property.
     */
    public String getUpdateVersion() {
        return updateVersion;
    }

    /**
     * Sets the value of the updateVersion property.
     */
    public void setUpdateVersion(String value) {
        this.updateVersion = value;
    }
}
