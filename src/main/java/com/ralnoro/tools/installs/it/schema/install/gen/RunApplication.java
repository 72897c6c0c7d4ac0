package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigInteger;

/**
 * <p>
 * Java class for RunApplication complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "RunApplication",
    propOrder = { "workingDirectory", "fileList" })
public class RunApplication
    extends CommandLineArgType {

    // Element names are case-sensitive: this one is read only from WorkingDirectory, while
    // fileList below takes its field name. propOrder writes WorkingDirectory before fileList on
    // output.
    @XmlElement(name = "WorkingDirectory")
    protected String workingDirectory;
    @XmlElement(required = true)
    protected FileList fileList;
    // The adapter collapses whitespace on read, so " my   app " becomes "my app". It does not
    // check that the result is a valid NCName.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String name;
    @XmlAttribute(name = "asUser")
    protected String asUser;
    // A primitive, so an absent attribute reads as false and cannot be told apart from an explicit
    // false. Marshalling always writes it.
    @XmlAttribute(name = "postOutput", required = true)
    protected boolean postOutput;
    // A Boolean so that absence survives a round trip: null omits the attribute on output, while
    // isRunAtPostProcess reports it as false.
    @XmlAttribute(name = "runAtPostProcess")
    protected Boolean runAtPostProcess;
    // Unbounded integer, so there is no overflow. It is null when the attribute is absent and no
    // schema check ran.
    @XmlAttribute(name = "sequence", required = true)
    protected BigInteger sequence;

    /**
     * Gets the value of the workingDirectory property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWorkingDirectory() {
        return workingDirectory;
    }

    /**
     * Sets the value of the workingDirectory property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWorkingDirectory(String value) {
        this.workingDirectory = value;
    }

    /**
     * Gets the value of the fileList property.
     * 
     * @return possible object is {@link FileList }
     * 
     */
    public FileList getFileList() {
        return fileList;
    }

    /**
     * Sets the value of the fileList property.
     * 
     * @param value allowed object is {@link FileList }
     * 
     */
    public void setFileList(FileList value) {
        this.fileList = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the asUser property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAsUser() {
        return asUser;
    }

    /**
     * Sets the value of the asUser property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAsUser(String value) {
        this.asUser = value;
    }

    /**
     * Gets the value of the postOutput property.
     * 
     */
    public boolean isPostOutput() {
        return postOutput;
    }

    /**
     * Sets the value of the postOutput property.
     * 
     */
    public void setPostOutput(boolean value) {
        this.postOutput = value;
    }

    /**
     * If this parameter is missing it's viewed as "false"
     * 
     */
    public boolean isRunAtPostProcess() {
        if (runAtPostProcess == null) {
            return false;
        }
        return runAtPostProcess;
    }

    /**
     * Sets the value of the runAtPostProcess property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setRunAtPostProcess(Boolean value) {
        this.runAtPostProcess = value;
    }

    /**
     * Gets the value of the sequence property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setSequence(BigInteger value) {
        this.sequence = value;
    }

}
