package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;extension base="InstallTaskData">
 *       &lt;sequence>
 *         &lt;element name="extname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="rootkey" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="curverkey" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="editflags" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="noopen" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="showext" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="iconfile" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iconnumber" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="mimetype" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="clsid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="persistenthandler" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="noaction" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="noactionmessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="shellnew" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="quickview" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element ref="action" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="defaultaction" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "extname", "rootkey", "curverkey", "description", "editflags", "noopen", "showext",
		"iconfile", "iconnumber", "mimetype", "clsid", "persistenthandler", "noaction", "noactionmessage", "shellnew",
		"quickview", "action", "defaultaction" })
@XmlRootElement(name = "extension")
public class Extension extends InstallTaskData {

	// This class is bound as the root element "extension". With field access, each field maps to a
	// child element of the same name, written in the propOrder listed on the class. The first four
	// are required and the rest may be absent.
	@XmlElement(required = true)
	protected String extname;
	@XmlElement(required = true)
	protected String rootkey;
	@XmlElement(required = true)
	protected String curverkey;
	@XmlElement(required = true)
	protected String description;
	// From here on the fields carry no @XmlElement. Field access still binds each one to an
	// element named after the field, and each stays null when its element is missing.
	protected String editflags;
	// The integer elements use BigInteger, so a missing value reads as null, not 0, and numbers of
	// any size are kept. Check for null before calling intValue() or comparing.
	protected BigInteger noopen;
	protected BigInteger showext;
	protected String iconfile;
	protected BigInteger iconnumber;
	protected String mimetype;
	// clsid is held as free text. No format is checked here.
	protected String clsid;
	protected BigInteger persistenthandler;
	protected BigInteger noaction;
	protected String noactionmessage;
	protected BigInteger shellnew;
	protected BigInteger quickview;
	// Repeated action elements are written between quickview and defaultaction, as propOrder
	// requires.
	protected List<Action> action;
	protected String defaultaction;

	/**
	 * Gets the value of the extname property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getExtname() {
		return extname;
	}

	/**
	 * Sets the value of the extname property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setExtname(String value) {
		// No trimming or validation is applied. The value is written back exactly as given.
		this.extname = value;
	}

	/**
	 * Gets the value of the rootkey property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getRootkey() {
		return rootkey;
	}

	/**
	 * Sets the value of the rootkey property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setRootkey(String value) {
		this.rootkey = value;
	}

	/**
	 * Gets the value of the curverkey property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCurverkey() {
		return curverkey;
	}

	/**
	 * Sets the value of the curverkey property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCurverkey(String value) {
		this.curverkey = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the editflags property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getEditflags() {
		return editflags;
	}

	/**
	 * Sets the value of the editflags property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setEditflags(String value) {
		this.editflags = value;
	}

	/**
	 * Gets the value of the noopen property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getNoopen() {
		return noopen;
	}

	/**
	 * Sets the value of the noopen property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setNoopen(BigInteger value) {
		this.noopen = value;
	}

	/**
	 * Gets the value of the showext property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getShowext() {
		return showext;
	}

	/**
	 * Sets the value of the showext property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setShowext(BigInteger value) {
		this.showext = value;
	}

	/**
	 * Gets the value of the iconfile property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getIconfile() {
		return iconfile;
	}

	/**
	 * Sets the value of the iconfile property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setIconfile(String value) {
		this.iconfile = value;
	}

	/**
	 * Gets the value of the iconnumber property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getIconnumber() {
		return iconnumber;
	}

	/**
	 * Sets the value of the iconnumber property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setIconnumber(BigInteger value) {
		this.iconnumber = value;
	}

	/**
	 * Gets the value of the mimetype property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getMimetype() {
		return mimetype;
	}

	/**
	 * Sets the value of the mimetype property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setMimetype(String value) {
		this.mimetype = value;
	}

	/**
	 * Gets the value of the clsid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getClsid() {
		return clsid;
	}

	/**
	 * Sets the value of the clsid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setClsid(String value) {
		this.clsid = value;
	}

	/**
	 * Gets the value of the persistenthandler property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getPersistenthandler() {
		return persistenthandler;
	}

	/**
	 * Sets the value of the persistenthandler property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setPersistenthandler(BigInteger value) {
		this.persistenthandler = value;
	}

	/**
	 * Gets the value of the noaction property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getNoaction() {
		return noaction;
	}

	/**
	 * Sets the value of the noaction property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setNoaction(BigInteger value) {
		this.noaction = value;
	}

	/**
	 * Gets the value of the noactionmessage property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getNoactionmessage() {
		return noactionmessage;
	}

	/**
	 * Sets the value of the noactionmessage property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setNoactionmessage(String value) {
		this.noactionmessage = value;
	}

	/**
	 * Gets the value of the shellnew property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getShellnew() {
		return shellnew;
	}

	/**
	 * Sets the value of the shellnew property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setShellnew(BigInteger value) {
		this.shellnew = value;
	}

	/**
	 * Gets the value of the quickview property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getQuickview() {
		return quickview;
	}

	/**
	 * Sets the value of the quickview property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setQuickview(BigInteger value) {
		this.quickview = value;
	}

	/**
	 * Gets the value of the action property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the action property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * 
	 * 
	 * getAction().add(newItem);
	 * 
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Action }
	 * 
	 * 
	 */
	public List<Action> getAction() {
		// The list is created on first access, so callers never see null. Zero action elements and
		// an empty list read the same, and items are added through the returned list.
		if (action == null) {
			action = new ArrayList<Action>();
		}
		return this.action;
	}

	/**
	 * Gets the value of the defaultaction property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDefaultaction() {
		return defaultaction;
	}

	/**
	 * Sets the value of the defaultaction property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDefaultaction(String value) {
		// defaultaction is a plain string. Nothing here ties it to the entries in the action list.
		this.defaultaction = value;
	}

}
