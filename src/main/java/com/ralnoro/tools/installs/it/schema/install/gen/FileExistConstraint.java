package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FileExistConstraint complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FileExistConstraint">
 *   &lt;complexContent>
 *     &lt;extension base="InstallTaskData">
 *       &lt;sequence>
 *       &lt;/sequence>
 *       &lt;attribute name="type">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *             &lt;enumeration value="file"/>
 *             &lt;enumeration value="directory"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="path">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="test">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *             &lt;enumeration value="exist"/>
 *             &lt;enumeration value="notexist"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileExistConstraint")
public class FileExistConstraint extends InstallTaskData {

	/**
	 * type is held as a plain String, so whatever text the document carries is kept as given.
	 */
	@XmlAttribute(name = "type")
	protected String type;
	/**
	 * path has no default and is null when absent.
	 */
	@XmlAttribute(name = "path")
	protected String path;
	@XmlAttribute(name = "test")
	protected FileExistTest test;

	/**
	 * Gets the value of the type property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getType() {
		// An absent type reads as "file". The field stays null, so marshalling omits the attribute
		// rather than writing "file".
		if (type == null) {
			return "file";
		} else {
			return type;
		}
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setType(String value) {
		this.type = value;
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
	 * Gets the value of the test property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link FileExistTest }
	 *     
	 */
	public FileExistTest getTest() {
		// An absent test reads as EXIST. Setting null restores that reading, and the attribute is
		// then left out on marshalling.
		if (test == null) {
			return FileExistTest.EXIST;
		} else {
			return test;
		}
	}

	/**
	 * Sets the value of the test property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link FileExistTest }
	 *     
	 */
	public void setTest(FileExistTest value) {
		this.test = value;
	}

}
