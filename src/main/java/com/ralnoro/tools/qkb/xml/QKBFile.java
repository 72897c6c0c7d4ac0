package com.ralnoro.tools.qkb.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A QKBFile contains a series of properties, zero or more child QKBFiles, and may have an associated QKBData.
 */
public class QKBFile extends QKBXML {
	private String _type;
	private String _version;
	
	private ArrayList<QKBProperty> _properties = new ArrayList<QKBProperty>();
	private ArrayList<QKBFile> _children = new ArrayList<QKBFile>();
	private QKBData _data = null;
	
	/**
	 * Reads type and version attributes, then properties, included child files and an optional
	 * data node.
	 */
	QKBFile(Node node) {
		_type = getNodeAttr("type", node);
		_version = getNodeAttr("version", node);
		
		ArrayList<Node> propNodes = getNodes("property", node);
		for(Node n : propNodes) {
			QKBProperty prop = new QKBProperty(n);
			_properties.add(prop);
		}
		
		ArrayList<Node> includes = getNodes("include", node);
		for(Node n : includes) {
			// An include without an embedded file element is skipped.
			Node embeddedFile = getNode("file", n);
			if(embeddedFile != null)
				_children.add(new QKBFile(embeddedFile));
		}
		
		Node dataNode = getNode("data", node);
		if(dataNode != null) {
			_data = new QKBData(dataNode);
		}
	}
	
	/**
	 * Get the "type" attribute value of this file.
	 * @return The "type" attribute value.
	 */
	public String getType() { return _type; }
	
	/**
	 * Get the "version" attribute value of this file.
	 * @return The "version" attribute value.
	 */
	public String getVersion() { return _version; }
	
	/**
	 * Get the list of properties contained within this file.
	 * @return The list of properties contained within this file.
	 */
	public List<QKBProperty> getProperties() { return _properties; }
	
	/**
	 * Get a particular property value by key.
	 * @param key The key identifying the desired property.
	 * @return The value of the property.
	 */
	public String getProperty(String key) {
		// Keys match case-insensitively and the first match wins when keys repeat; returns null if
		// absent.
		for(QKBProperty p : _properties) {
			// Throws if a property has no name attribute.
			if(p.getKey().equalsIgnoreCase(key)) {
				return p.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Get the list of child files contained within this file.
	 * @return The list of files.
	 */
	public List<QKBFile> getChildren() { return _children; }
	
	/**
	 * Returns the QKBData the file includes or null if the file doesn't contain data.
	 * @return The QKBData associated with the file or null if the file doesn't contain data.
	 */
	public QKBData getData() { return _data; }
}
