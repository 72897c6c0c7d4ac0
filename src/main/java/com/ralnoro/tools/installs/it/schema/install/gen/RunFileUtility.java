package com.ralnoro.tools.installs.it.schema.install.gen;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A collection of file utilities.
 * 
 * <p>Java class for RunFileUtility complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RunFileUtility">
 *   &lt;complexContent>
 *     &lt;extension base="{}InstallType">
 *       &lt;sequence>
 *         &lt;element ref="{}copy" minOccurs="0"/>
 *         &lt;element ref="{}move" minOccurs="0"/>
 *         &lt;element ref="{}delete" minOccurs="0"/>
 *         &lt;element ref="{}fileList" minOccurs="0"/>
 *         &lt;element ref="{}deleteFolder" minOccurs="0"/>
 *         &lt;element ref="{}deleteFolderWithFileNotifications" minOccurs="0"/>
 *         &lt;element ref="{}substitution" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}removal" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="action" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RunFileUtility", propOrder = {
        "copy",
        "move",
        "delete",
        "fileList",
        "deleteFolder",
        "deleteFolderWithFileNotifications",
        "substitution",
        "removal"
})
public class RunFileUtility
        extends InstallType
{

    // Each of the six single operation fields is optional, with minOccurs of 0, and stays null
    // when the element is absent from the XML. Callers must check each one for null.
    protected Copy copy;
    protected Move move;
    protected Delete delete;
    protected FileList fileList;
    protected DeleteFolder deleteFolder;
    protected DeleteFolderWithFileNotifications deleteFolderWithFileNotifications;
    // The two lists stay null until their getters are first called or JAXB fills them during
    // unmarshalling. There are no setters, so the getters are the only way to fill them.
    protected List<Substitution> substitution;
    protected List<Removal> removal;
    // A required attribute is checked by schema validation, not by this class, so action can still
    // be null when the object is built in code. The adapter collapses whitespace runs and trims
    // the value on read.
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String action;
    // The sequence value is an arbitrary-size integer. Nothing here checks its sign or range, and
    // it stays null until it is set.
    @XmlAttribute(required = true)
    protected BigInteger sequence;

    /**
     * Gets the value of the copy property.
     * 
     * @return
     *     possible object is
     *     {@link Copy }
     *     
     */
    public Copy getCopy() {
        return copy;
    }

    /**
     * Sets the value of the copy property.
     * 
     * @param value
     *     allowed object is
     *     {@link Copy }
     *     
     */
    public void setCopy(Copy value) {
        this.copy = value;
    }

    /**
     * Gets the value of the move property.
     * 
     * @return
     *     possible object is
     *     {@link Move }
     *     
     */
    public Move getMove() {
        return move;
    }

    /**
     * Sets the value of the move property.
     * 
     * @param value
     *     allowed object is
     *     {@link Move }
     *     
     */
    public void setMove(Move value) {
        this.move = value;
    }

    /**
     * Gets the value of the delete property.
     * 
     * @return
     *     possible object is
     *     {@link Delete }
     *     
     */
    public Delete getDelete() {
        return delete;
    }

    /**
     * Sets the value of the delete property.
     * 
     * @param value
     *     allowed object is
     *     {@link Delete }
     *     
     */
    public void setDelete(Delete value) {
        this.delete = value;
    }

    /**
     * Gets the value of the fileList property.
     * 
     * @return
     *     possible object is
     *     {@link FileList }
     *     
     */
    public FileList getFileList() {
        return fileList;
    }

    /**
     * Sets the value of the fileList property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileList }
     *     
     */
    public void setFileList(FileList value) {
        this.fileList = value;
    }

    /**
     * Gets the value of the deleteFolder property.
     * 
     * @return
     *     possible object is
     *     {@link DeleteFolder }
     *     
     */
    public DeleteFolder getDeleteFolder() {
        return deleteFolder;
    }

    /**
     * Sets the value of the deleteFolder property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeleteFolder }
     *     
     */
    public void setDeleteFolder(DeleteFolder value) {
        this.deleteFolder = value;
    }

    /**
     * Gets the value of the deleteFolderWithFileNotifications property.
     * 
     * @return
     *     possible object is
     *     {@link DeleteFolderWithFileNotifications }
     *     
     */
    public DeleteFolderWithFileNotifications getDeleteFolderWithFileNotifications() {
        return deleteFolderWithFileNotifications;
    }

    /**
     * Sets the value of the deleteFolderWithFileNotifications property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeleteFolderWithFileNotifications }
     *     
     */
    public void setDeleteFolderWithFileNotifications(DeleteFolderWithFileNotifications value) {
        this.deleteFolderWithFileNotifications = value;
    }

    /**
     * Gets the value of the substitution property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the substitution property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSubstitution().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Substitution }
     * 
     * 
     */
    public List<Substitution> getSubstitution() {
        // The list is created lazily so that a missing substitution element and an empty list
        // behave the same for callers. The returned list is live, so changes to it show up when
        // the object is marshalled.
        if (substitution == null) {
            substitution = new ArrayList<Substitution>();
        }
        return this.substitution;
    }

    /**
     * Gets the value of the removal property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the removal property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRemoval().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Removal }
     * 
     * 
     */
    public List<Removal> getRemoval() {
        // Same lazy creation as substitution. The first call on an object with no removals both
        // creates and stores an empty list.
        if (removal == null) {
            removal = new ArrayList<Removal>();
        }
        return this.removal;
    }

    /**
     * Gets the value of the action property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the value of the action property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAction(String value) {
        this.action = value;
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
