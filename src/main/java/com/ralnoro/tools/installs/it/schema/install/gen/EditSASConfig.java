package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for EditSASConfig complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EditSASConfig">
 *   &lt;complexContent>
 *     &lt;extension base="InstallType">
 *       &lt;sequence>
 *         &lt;element ref="Substitution" maxOccurs="unbounded"/>
 *         &lt;element ref="ArrayValue" maxOccurs="unbounded"/>
 *         &lt;element ref="OptionValue" maxOccurs="unbounded"/>
 *         &lt;element ref="ArrayOption"/>
 *       &lt;/sequence>
 *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="language" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EditSASConfig", propOrder = { "substitution", "arrayValue", "optionValue", "arrayOption" })
public class EditSASConfig extends InstallType {

	// Elements are written in propOrder: every substitution, then every arrayValue, then every
	// optionValue, then the single arrayOption. Moving these field declarations does not change
	// that order.
	@XmlElement(required = true)
	protected List<Substitution> substitution;
	@XmlElement(required = true)
	protected List<ArrayValue> arrayValue;
	@XmlElement(required = true)
	protected List<OptionValue> optionValue;
	// Unlike the lists above, this is a single required element. It stays null until it is set or
	// unmarshalled.
	@XmlElement(required = true)
	protected ArrayOption arrayOption;
	// The schema marks this attribute as required, but an object built in code holds null until
	// setSequence is called. BigInteger holds any xs:integer with no size limit.
	@XmlAttribute(name = "sequence", required = true)
	protected BigInteger sequence;
	// Optional attribute. It is null when absent, and a null value is left out on marshalling.
	@XmlAttribute(name = "language")
	protected String language;

	/**
	 * Gets the value of the substitution property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the substitution property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * 
	 * 
	 * getSubstitution().add(newItem);
	 * 
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Substitution }
	 * 
	 * 
	 */
	public List<Substitution> getSubstitution() {
		// The list is created on first access, so this getter never returns null. With no setter,
		// callers add items through the returned list. A missing element and an empty list read
		// the same.
		if (substitution == null) {
			substitution = new ArrayList<Substitution>();
		}
		return this.substitution;
	}

	/**
	 * Gets the value of the arrayValue property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the arrayValue property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * 
	 * 
	 * getArrayValue().add(newItem);
	 * 
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ArrayValue }
	 * 
	 * 
	 */
	public List<ArrayValue> getArrayValue() {
		// Same lazy creation as substitution. Never null.
		if (arrayValue == null) {
			arrayValue = new ArrayList<ArrayValue>();
		}
		return this.arrayValue;
	}

	/**
	 * Gets the value of the optionValue property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the optionValue property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * 
	 * 
	 * getOptionValue().add(newItem);
	 * 
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OptionValue }
	 * 
	 * 
	 */
	public List<OptionValue> getOptionValue() {
		// Same lazy creation as substitution. Never null.
		if (optionValue == null) {
			optionValue = new ArrayList<OptionValue>();
		}
		return this.optionValue;
	}

	/**
	 * Gets the value of the arrayOption property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ArrayOption }
	 *     
	 */
	public ArrayOption getArrayOption() {
		return arrayOption;
	}

	/**
	 * Sets the value of the arrayOption property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ArrayOption }
	 *     
	 */
	public void setArrayOption(ArrayOption value) {
		this.arrayOption = value;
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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
