package com.ralnoro.tools.installs.iqt;

import jakarta.xml.bind.annotation.XmlAccessOrder;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorOrder;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for ValidationType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="ValidationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute ref="{}name use="required""/>
 *       &lt;attribute ref="{}checksum use="required""/>
 *       &lt;attribute ref="{}prodcode use="required""/>
 *       &lt;attribute name="postChecksum" type="{http://www.w3.org/2001/XMLSchema}string""/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlType(name = "ValidationType")
public class ValidationType {

	/**
	 * A relative path is resolved under SASHOME by Main.compare; an existing path is used as is.
	 */
	@XmlAttribute(name="name")
	protected String name;

	/**
	 * Expected checksum as hex text; compared ignoring case, and null sends the entry to missing
	 * validation data.
	 */
	@XmlAttribute(name="checksum")
	protected String checksum;

	@XmlAttribute(name="prodcode")
	protected String prodcode;

	/**
	 * Filled by Main.compare with the checksum computed at validation time; null if it could not
	 * be computed.
	 */
	@XmlAttribute(name="postChecksum")
	protected String postChecksum;

	/**
	 * Gets the value of the name property
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the checksum property
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getChecksum() {
		return checksum;
	}

	/**
	 * Sets the value of the checksum property
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setChecksum(String value) {
		this.checksum = value;
	}

	/**
	 * Gets the value of the prodcode property
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getProdcode() {
		return prodcode;
	}

	/**
	 * Sets the value of the prodcode property
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setProdcode(String value) {
		this.prodcode = value;
	}

	/**
	 * Gets the value of the postChecksum property
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getPostChecksum() {
		return postChecksum;
	}

	/**
	 * Sets the value of the postChecksum property
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setPostChecksum(String value) {
		this.postChecksum = value;
	}

}
