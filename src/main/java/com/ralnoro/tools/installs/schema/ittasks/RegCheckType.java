package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RegCheckType complex type.
 * 
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="RegCheckType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="regCmp" type="{ittasks}ComparisonType"/>
 *       &lt;/sequence>
 *       &lt;attribute name="regRoot" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="regKey" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="regName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="regValue" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="regMode" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegCheckType", propOrder = { "regCmp" })
public class RegCheckType {

	  // With field access JAXB reads and writes these fields directly, so the getters and setters
	  // are not used during binding. required=true only shapes the schema. Without a Schema set on
	  // the unmarshaller, a document that lacks regCmp still unmarshals and leaves the field null.
	  @XmlElement(required = true)
	  protected ComparisonType regCmp;
	  // The same holds for the four required attributes. Each takes its XML name from the field
	  // name, so renaming a field changes the attribute it binds to.
	  @XmlAttribute(required = true)
	  protected String regRoot;
	  @XmlAttribute(required = true)
	  protected String regKey;
	  @XmlAttribute(required = true)
	  protected String regName;
	  @XmlAttribute(required = true)
	  protected String regValue;
	  // regMode is optional and stays null when the attribute is absent.
	  @XmlAttribute
	  protected String regMode;
	
	/**
	 * Gets the value of the regCmp property.
	 * 
	 * @return possible object is {@link ComparisonType }
	 * 
	 */
	public ComparisonType getRegCmp() {
		return regCmp;
	}

	/**
	 * Sets the value of the regCmp property.
	 * 
	 * @param value
	 *            allowed object is {@link ComparisonType }
	 * 
	 */
	public void setRegCmp(ComparisonType value) {
		// Passing null here makes marshalling omit the regCmp element, which gives a document the
		// schema rejects.
		this.regCmp = value;
	}

	/**
	 * Gets the value of the regRoot property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRegRoot() {
		return regRoot;
	}

	/**
	 * Sets the value of the regRoot property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRegRoot(String value) {
		this.regRoot = value;
	}

	/**
	 * Gets the value of the regKey property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRegKey() {
		return regKey;
	}

	/**
	 * Sets the value of the regKey property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRegKey(String value) {
		this.regKey = value;
	}

	/**
	 * Gets the value of the regName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRegName() {
		return regName;
	}

	/**
	 * Sets the value of the regName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRegName(String value) {
		this.regName = value;
	}

	/**
	 * Gets the value of the regValue property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRegValue() {
		return regValue;
	}

	/**
	 * Sets the value of the regValue property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRegValue(String value) {
		this.regValue = value;
	}

	/**
	 * Gets the value of the regMode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRegMode() {
		return regMode;
	}

	/**
	 * Sets the value of the regMode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRegMode(String value) {
		this.regMode = value;
	}

}
