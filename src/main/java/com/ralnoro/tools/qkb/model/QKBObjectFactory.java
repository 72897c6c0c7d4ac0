package com.ralnoro.tools.qkb.model;

import com.ralnoro.tools.qkb.xml.QKBFile;

/**
 * QKBObjectFactory: A factory to create objects derived from the QKBObject interface from their
 * corresponding QKBFile counterparts. Allows one to abstract away from the underlying
 * XML content and deal only with QKB objects.
 */
public class QKBObjectFactory {
	private static QKBObjectFactory _instance;
	
	/**
	 * Lazy creation without synchronization; concurrent first calls may build separate instances.
	 */
	public static QKBObjectFactory getInstance() {
		if(_instance == null)
			_instance = new QKBObjectFactory();
		return _instance;
	}
	
	/**
	 * Return a QKBObject representation of 'file'
	 * @param file The file to parse.
	 * @return The resulting object.
	 */
	public QKBObject getObject(QKBFile file) {
		String type = file.getType();
		// Exact, case-sensitive tag match, unlike QKBDefinitionType.fromTag; throws if the file
		// has no type attribute.
		if(type.equals(QKBObjectType.LOCALE.tag)) {
			return new QKBLocale(file);
		}
		else if(type.equals(QKBObjectType.TOKEN.tag)) {
			return new QKBToken(file);
		}
		else if(type.equals(QKBObjectType.DATATYPE.tag)) {
			return new QKBDatatype(file);
		}
		else {
			// A case-sensitive prefix match decides that a definition is built; anything unmatched
			// becomes QKBUnknown.
			for(QKBDefinitionType t : QKBDefinitionType.values()) {
				if(type.startsWith(t.tag))
					return new QKBDefinition(file);
			}
		}
		
		return new QKBUnknown(file);
	}
	
	private QKBObjectFactory() {
		
	}
}
