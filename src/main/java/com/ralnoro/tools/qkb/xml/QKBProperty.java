package com.ralnoro.tools.qkb.xml;

import org.w3c.dom.Node;

/**
 * A QKBProperty represents a single (key,value) pair combination stored within a QKBFile.
 */
public class QKBProperty extends QKBXML {
	private String _key;
	private String _value;
	
	public QKBProperty(Node node) {
		// The key comes from the "name" attribute and the value from the node's content.
		_key = getNodeAttr("name", node);
		_value = getNodeValue(node);
	}
	
	/**
	 * Get the key value of the property.
	 * @return The key value.
	 */
	public String getKey() { return _key; }
	
	/**
	 * Get the property's value.
	 * @return The associated value.
	 */
	public String getValue() { return _value; }
}
