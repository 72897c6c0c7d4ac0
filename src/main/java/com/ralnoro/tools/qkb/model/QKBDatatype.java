package com.ralnoro.tools.qkb.model;

import com.ralnoro.tools.qkb.xml.QKBFile;

/**
 * A datatype read from a QKB file, named by its Name property.
 */
public class QKBDatatype implements QKBObject {
	private String _name;
	
	private static final String PROP_NAME = "Name";
	
	/**
	 * Instantiate from the contents of a QKB XML file.
	 * @param file The QKB XML file.
	 */
	QKBDatatype(QKBFile file) {
		_name = file.getProperty(PROP_NAME);
	}
	
	/**
	 * Protected constructor used when cloning.
	 */
	protected QKBDatatype() {
		_name = null;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#clone()
	 */
	@Override
	public QKBObject clone() {
		QKBDatatype n = new QKBDatatype();
		n._name = _name;
		return n;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#getType()
	 */
	public QKBObjectType getType() { return QKBObjectType.DATATYPE; }
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#getName()
	 */
	public String getName() { return _name; }
}
