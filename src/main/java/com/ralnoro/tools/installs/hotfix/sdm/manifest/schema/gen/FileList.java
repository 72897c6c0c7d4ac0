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
 * Representation of <fileList> element in manifest
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "fileEntry" })
@XmlRootElement(name = "fileList")
public class FileList {

	// @formatter:off
	@XmlElement(required = true)
	protected List<FileEntry> fileEntry;
	// @formatter:on

	/**
	 * Gets the value of the fileEntry property. This accessor method returns a
	 * reference to the live list, not a snapshot. Therefore any modification you
	 * make to the returned list will be present inside the JAXB object. This is why
	 * there is not a <CODE>set</CODE> method for the fileEntry property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getFileEntry().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link FileEntry }
	 * 
	 * 
	 */
	public List<FileEntry> getFileEntry() {
		// Lazy creation means callers never see null and can add entries directly.
		if (fileEntry == null) {
			fileEntry = new ArrayList<FileEntry>();
		}
		return this.fileEntry;
	}
}
