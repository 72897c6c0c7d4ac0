/*
 * Models the sdmHotFix root element. JAXB reads and writes its five children straight into the
 * fields, in the order given by propOrder, and the getters and setters only expose those fields to
 * other code. The targetVersion and content children are nested bound objects; the rest are
 * strings.
 */
package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sasVersion",
    "version",
    "description",
    "targetVersion",
    "content"
})
@XmlRootElement(name = "sdmHotFix")
public class SdmHotFix {

    // propOrder names this field sasVersion while the XML element is SASVersion; renaming the
    // field without updating propOrder makes JAXBContext creation fail.
    @XmlElement(name = "SASVersion", required = true)
    protected String sasVersion;
    // Collapsed on reading, so " 9.4 " becomes "9.4"; NCName is only the declared schema type.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String version;
    @XmlElement(required = true)
    protected String description;
    @XmlElement(required = true)
    protected TargetVersion targetVersion;
    @XmlElement(required = true)
    protected Content content;

    public String getSASVersion() {
        return sasVersion;
    }

    // required = true is not checked by these accessors: setters accept null, and a null field is
    // left out when the object is written.
    public void setSASVersion(String value) {
        this.sasVersion = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public TargetVersion getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(TargetVersion value) {
        this.targetVersion = value;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content value) {
        this.content = value;
    }

}
