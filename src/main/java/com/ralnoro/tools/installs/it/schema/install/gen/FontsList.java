package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for FontsList complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FontsList">
 *   &lt;complexContent>
 *     &lt;extension base="InstallTaskData">
 *       &lt;sequence>
 *         &lt;element name="Font" type="Font" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FontsList", propOrder = { "font" })
public class FontsList extends InstallTaskData {

	// Each entry is written as a Font element. The schema wants at least one, but the list may be
	// empty in memory.
	@XmlElement(name = "Font", required = true)
	protected List<Font> font;

	/**
	 * Gets the value of the font property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the font property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * 
	 * 
	 * getFont().add(newItem);
	 * 
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Font }
	 * 
	 * 
	 */
	public List<Font> getFont() {
		// The list is created on first access, so it is never null. There is no setter, so fonts
		// are added through the returned list.
		if (font == null) {
			font = new ArrayList<Font>();
		}
		return this.font;
	}

}
