package com.ralnoro.tools.qkb.model;

import com.ralnoro.tools.qkb.xml.QKBFile;

/**
 * An object of a type the factory does not know, named by its Name property if it has one.
 */
public class QKBUnknown implements QKBObject {
	private String _name;
	
	private static final String PROP_NAME = "Name";
	
	/**
	 * Instantiate from the contents of a QKB XML file.
	 * @param file The QKB XML file.
	 */
	QKBUnknown(QKBFile file) {
		_name = file.getProperty(PROP_NAME);
	}
	
	/**
	 * Protected constructor used when cloning.
	 */
	protected QKBUnknown() {
		_name = null;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#clone()
	 */
	@Override
	public QKBObject clone() {
		QKBUnknown n = new QKBUnknown();
		n._name = _name;
		return n;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#getType()
	 */
	public QKBObjectType getType() { return QKBObjectType.UNKNOWN; }
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#getName()
	 */
	public String getName() { return _name; }
}
