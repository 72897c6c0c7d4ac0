/*
 * Describes one file step in a restore list: a required action and target, plus an optional source
 * and checksum. Each is read and written through the fields in propOrder order, and the accessors
 * only pass values through.
 */
package com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen;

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
    "action",
    "source",
    "target",
    "checksum"
})
@XmlRootElement(name = "fileEntry")
public class FileEntry {

    // Collapsed on reading, so a padded value loses its outer whitespace and inner runs shrink to
    // one space; NCName is only the declared schema type.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String action;
    // source and checksum lack @XmlElement(required = true), so either may be absent, stays null
    // after reading and is omitted on writing while null.
    protected String source;
    // Required, but with no collapse adapter, so the target text keeps its whitespace as read.
    @XmlElement(required = true)
    protected String target;
    protected String checksum;

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String value) {
        this.target = value;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String value) {
        this.checksum = value;
    }

}
