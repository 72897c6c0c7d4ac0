package com.ralnoro.tools.installs.schema.ittasks;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ExecutableType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ExecutableType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="preReqs" type="{}ExecutableType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="osFilter" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="langFilter" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="prodFilter" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element name="regCheck" type="{}RegCheckType" maxOccurs="unbounded" minOccurs="0"/>
 *           &lt;element name="preRegCheck" type="{}PreRegCheckType" maxOccurs="unbounded" minOccurs="0"/>
 *           &lt;element name="fileCheck" type="{}FileCheckType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;/choice>
 *         &lt;element name="postUpdate" type="{}RegActionType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="fileName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="path" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="arguments" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="prompt" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="skipReboot" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="forceReboot" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="doInstall" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExecutableType", propOrder = {"preReqs", "osFilter", "langFilter", "prodFilter", "regCheckOrPreRegCheckOrFileCheck", "postUpdate"})
public class ExecutableType {

    // Fields are bound directly because of XmlAccessType.FIELD, so JAXB fills them without calling
    // the setters. Unannotated lists become repeated elements named after the field, written in
    // the propOrder sequence.
    protected List<ExecutableType> preReqs;
    protected List<String> osFilter;
    protected List<String> langFilter;
    protected List<String> prodFilter;
    // One mixed list keeps the document order of regCheck, preRegCheck and fileCheck entries. The
    // runtime class of each item picks the element name when marshalling, so only these three
    // types may be added.
    @XmlElements({
        @XmlElement(name = "regCheck", type = RegCheckType.class),
        @XmlElement(name = "preRegCheck", type = PreRegCheckType.class),
        @XmlElement(name = "fileCheck", type = FileCheckType.class)
    })
    protected List<Object> regCheckOrPreRegCheckOrFileCheck;
    // postUpdate is declared after the check list, and propOrder places it last when written.
    // Reordering propOrder changes the XML output order and can break validation against the
    // sequence.
    protected List<RegActionType> postUpdate;
    // The four required attributes are plain Strings with no default. They stay null when built in
    // code until set, and marshalling then leaves the attribute out.
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String fileName;
    @XmlAttribute(required = true)
    protected String path;
    @XmlAttribute(required = true)
    protected String arguments;
    // Optional flags are held as Boolean so that an absent attribute stays null. The is-getters
    // then apply the schema default, so leaving a value unset is different from setting it
    // explicitly.
    @XmlAttribute
    protected Boolean prompt;
    @XmlAttribute
    protected Boolean skipReboot;
    @XmlAttribute
    protected Boolean forceReboot;
    @XmlAttribute
    protected Boolean doInstall;

    /**
     * Gets the value of the preReqs property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the preReqs property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPreReqs().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ExecutableType }
     *
     *
     */
    public List<ExecutableType> getPreReqs() {
        // The list is created lazily, so callers never get null. An empty list writes no elements,
        // and after unmarshalling a document with no preReqs the field stays null until this
        // getter runs.
        if (preReqs == null) {
            preReqs = new ArrayList<ExecutableType>();
        }
        return this.preReqs;
    }

    /**
     * Gets the value of the osFilter property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the osFilter property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getOsFilter().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getOsFilter() {
        if (osFilter == null) {
            osFilter = new ArrayList<String>();
        }
        return this.osFilter;
    }

    /**
     * Gets the value of the langFilter property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the langFilter property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getLangFilter().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getLangFilter() {
        if (langFilter == null) {
            langFilter = new ArrayList<String>();
        }
        return this.langFilter;
    }

    /**
     * Gets the value of the prodFilter property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the prodFilter property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getProdFilter().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getProdFilter() {
        if (prodFilter == null) {
            prodFilter = new ArrayList<String>();
        }
        return this.prodFilter;
    }

    /**
     * Gets the value of the regCheckOrPreRegCheckOrFileCheck property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the regCheckOrPreRegCheckOrFileCheck property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRegCheckOrPreRegCheckOrFileCheck().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link FileCheckType }
     * {@link RegCheckType }
     * {@link PreRegCheckType }
     *
     *
     */
    public List<Object> getRegCheckOrPreRegCheckOrFileCheck() {
        // The same live list is returned every time. Items must be RegCheckType, PreRegCheckType
        // or FileCheckType, because any other type has no element mapping when the object is
        // marshalled.
        if (regCheckOrPreRegCheckOrFileCheck == null) {
            regCheckOrPreRegCheckOrFileCheck = new ArrayList<Object>();
        }
        return this.regCheckOrPreRegCheckOrFileCheck;
    }

    /**
     * Gets the value of the postUpdate property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the postUpdate property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPostUpdate().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link RegActionType }
     *
     *
     */
    public List<RegActionType> getPostUpdate() {
        if (postUpdate == null) {
            postUpdate = new ArrayList<RegActionType>();
        }
        return this.postUpdate;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the fileName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFileName(String value) {
        this.fileName = value;
    }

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

    /**
     * Gets the value of the arguments property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getArguments() {
        return arguments;
    }

    /**
     * Sets the value of the arguments property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setArguments(String value) {
        this.arguments = value;
    }

    /**
     * Gets the value of the prompt property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isPrompt() {
        // An absent prompt attribute reads as true, which matches the schema default. Only an
        // explicit false turns it off.
        if (prompt == null) {
            return true;
        } else {
            return prompt;
        }
    }

    /**
     * Sets the value of the prompt property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setPrompt(Boolean value) {
        this.prompt = value;
    }

    /**
     * Gets the value of the skipReboot property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isSkipReboot() {
        // skipReboot also defaults to true when absent, unlike forceReboot. With neither attribute
        // set, this reads true and forceReboot reads false.
        if (skipReboot == null) {
            return true;
        } else {
            return skipReboot;
        }
    }

    /**
     * Sets the value of the skipReboot property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setSkipReboot(Boolean value) {
        this.skipReboot = value;
    }

    /**
     * Gets the value of the forceReboot property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isForceReboot() {
        // forceReboot reads false when absent. Calling setForceReboot(null) restores that default
        // and drops the attribute from the output.
        if (forceReboot == null) {
            return false;
        } else {
            return forceReboot;
        }
    }

    /**
     * Sets the value of the forceReboot property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setForceReboot(Boolean value) {
        this.forceReboot = value;
    }

    /**
     * Gets the value of the doInstall property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isDoInstall() {
        // doInstall defaults to true, so an executable with no doInstall attribute is treated as
        // installed.
        if (doInstall == null) {
            return true;
        } else {
            return doInstall;
        }
    }

    /**
     * Sets the value of the doInstall property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setDoInstall(Boolean value) {
        this.doInstall = value;
    }

}
