package com.ralnoro.tools.qkb.xml;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the QKB XML wrappers: DOM lookups over the direct children of a node.
 */
public abstract class QKBXML {
	/**
	 * Get the first node named 'name' in 'list'.
	 * @return The node or null if none is named so.
	 */
	protected Node getNode(String name, NodeList list) {
		for(int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if(name.equals(n.getNodeName()))
				return n;
		}
		return null;
	}
	
	/**
	 * Get the first direct child of 'parent' named 'name'.
	 * @return The node or null if none is named so.
	 */
	protected Node getNode(String name, Node parent) {
		return getNode(name, parent.getChildNodes());
	}
	
	/**
	 * Get all nodes named 'name' in 'list', in document order.
	 */
	protected ArrayList<Node> getNodes(String name, NodeList list) {
		ArrayList<Node> result = new ArrayList<Node>();
		for(int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if(name.equals(n.getNodeName()))
				result.add(n);
		}
		return result;
	}
	
	/**
	 * Get all direct children of 'parent' named 'name', in document order.
	 */
	protected ArrayList<Node> getNodes(String name, Node parent) {
		return getNodes(name, parent.getChildNodes());
	}
	
	/**
	 * Get the value of attribute 'attr' of 'node'.
	 * @return The value or null if the node has no such attribute.
	 */
	protected String getNodeAttr(String attr, Node node) {
		NamedNodeMap attrs = node.getAttributes();
		if(attrs == null)
			return null;
		Node a = attrs.getNamedItem(attr);
		return a == null ? null : a.getNodeValue();
	}
	
	/**
	 * Get the text content of 'node'.
	 */
	protected String getNodeValue(Node node) {
		return node.getTextContent();
	}
}
