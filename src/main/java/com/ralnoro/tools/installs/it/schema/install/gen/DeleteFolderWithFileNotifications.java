package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * 
 *                 Deletes a folder and its contents. Will work only if its only used by the current SAS section of deployment. Then a popup showing a list of files will be displayed. This functionality shoud be used only if it makes sense for the files to remain on disc. This should be used only in cases where we establish that it is possible for users to leave files behind.
 *                 
 * 
 * <p>Java class for anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "path"
})
@XmlRootElement(name = "deleteFolderWithFileNotifications")
public class DeleteFolderWithFileNotifications
    extends InstallTaskData
{

    // This is the only element and it is required. Validation happens only if a schema is
    // attached.
    @XmlElement(required = true)
    protected String path;

    /**
     * Gets the value of the path property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        this.path = value;
    }

}
