package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Representation of <content> element in manifest
 *
 */
//@formatter:off
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "hotFix" })
@XmlRootElement(name = "content")
//@formatter:on
public class Content {

	// @formatter:off
	@XmlElement(required = true)
	protected List<HotFix> hotFix;
	// @formatter:on

	/**
	 * Gets the value of the hotFix property. This accessor method returns a
	 * reference to the live list, not a snapshot. Therefore any modification you
	 * make to the returned list will be present inside the JAXB object. This is why
	 * there is not a <CODE>set</CODE> method for the hotFix property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getHotFix().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link HotFix }
	 * 
	 * 
	 */
	public List<HotFix> getHotFix() {
		// The list is created on first access and the same live list is returned after that.
		if (hotFix == null) {
			hotFix = new ArrayList<HotFix>();
		}
		return this.hotFix;
	}
}
