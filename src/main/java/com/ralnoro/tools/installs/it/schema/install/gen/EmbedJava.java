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
 * Java class for EmbedJava complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EmbedJava">
 *   &lt;complexContent>
 *     &lt;extension base="CommandLineArgType">
 *       &lt;sequence>
 *         &lt;element name="JavaArgList" type="ArgList" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="jar" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="mainClass" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *       &lt;attribute name="sequence" use="required" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmbedJava", propOrder = { "javaArgList" })
public class EmbedJava extends CommandLineArgType {

	// Optional element named JavaArgList. It is null when the document has none.
	@XmlElement(name = "JavaArgList")
	protected ArgList javaArgList;
	// No adapter is applied, so the jar value keeps any surrounding or repeated whitespace exactly
	// as written.
	@XmlAttribute(name = "jar", required = true)
	@XmlSchemaType(name = "anySimpleType")
	protected String jar;
	// CollapsedStringAdapter trims leading and trailing whitespace and collapses inner runs to one
	// space on unmarshalling, so " com.x  Main " reads back as "com.x Main".
	@XmlAttribute(name = "mainClass", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NCName")
	protected String mainClass;
	// Required integer attribute of unbounded size. It is null on objects built in code until set.
	@XmlAttribute(name = "sequence", required = true)
	protected BigInteger sequence;

	/**
	 * Gets the value of the javaArgList property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ArgList }
	 *     
	 */
	public ArgList getJavaArgList() {
		return javaArgList;
	}

	/**
	 * Sets the value of the javaArgList property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ArgList }
	 *     
	 */
	public void setJavaArgList(ArgList value) {
		this.javaArgList = value;
	}

	/**
	 * Gets the value of the jar property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getJar() {
		return jar;
	}

	/**
	 * Sets the value of the jar property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setJar(String value) {
		this.jar = value;
	}

	/**
	 * Gets the value of the mainClass property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getMainClass() {
		return mainClass;
	}

	/**
	 * Sets the value of the mainClass property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setMainClass(String value) {
		this.mainClass = value;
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
