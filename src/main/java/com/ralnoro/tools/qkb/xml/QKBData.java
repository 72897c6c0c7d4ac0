package com.ralnoro.tools.qkb.xml;

import org.w3c.dom.Node;

/**
 * A QKBData stands for the data section associated with a QKB file.
 */
public class QKBData extends QKBXML {
	/**
	 * Instantiate a QKBData object for 'node'. Nothing is read from the node.
	 * @param node The data node
	 */
	public QKBData(Node node) {
	}
}
