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
 * Representation of <keyFiles> element in the manifest
 *
 */
//@formatter:off
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "keyFile" })
@XmlRootElement(name = "keyFiles")
//@formatter:on
public class KeyFiles {

	// @formatter:off
	@XmlElement(required = true)
	protected List<KeyFile> keyFile;
	// @formatter:on

	/**
	 * Gets the value of the keyFile property. This accessor method returns a
	 * reference to the live list, not a snapshot. Therefore any modification you
	 * make to the returned list will be present inside the JAXB object. This is why
	 * there is not a <CODE>set</CODE> method for the keyFile property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getKeyFile().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link KeyFile }
	 * 
	 * 
	 */
	public List<KeyFile> getKeyFile() {
		// Lazily created, so the getter never returns null and an empty list marshals with no
		// keyFile elements.
		if (keyFile == null) {
			keyFile = new ArrayList<KeyFile>();
		}
		return this.keyFile;
	}
}
