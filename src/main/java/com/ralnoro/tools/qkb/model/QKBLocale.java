package com.ralnoro.tools.qkb.model;

import com.ralnoro.tools.qkb.xml.QKBFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A locale read from a QKB file, holding its codes, description and child objects grouped by type.
 */
public class QKBLocale implements QKBObject {
	private String _iso;
	private String _desc;
	private String _parentISO;
	private Map<QKBObjectType, List<QKBObject>> _objects;
	
	private static final String PROP_ISO = "Locale ISO Code";
	private static final String PROP_DESC = "Locale Description";
	private static final String PROP_PARENT = "Parent Locale";
	
	/**
	 * Instantiate a Locale from the contents of a QKB XML file.
	 * @param file The QKB XML file.
	 */
	QKBLocale(QKBFile file) {
		_iso = file.getProperty(PROP_ISO);
		_desc = file.getProperty(PROP_DESC);
		_parentISO = null;
		
		String parentVal = file.getProperty(PROP_PARENT);
		if(parentVal != null) {
			// Keeps only the part before the first dot and upper-cases it, e.g. "en_us.utf8"
			// becomes "EN_US"; a value with no dot is kept whole.
			int dotIdx = parentVal.indexOf(".");
			if(dotIdx == -1) dotIdx = parentVal.length();
			
			_parentISO = parentVal.substring(0, dotIdx).toUpperCase();
		}
		
		_objects = new HashMap<QKBObjectType, List<QKBObject>>();
		QKBObjectFactory factory = QKBObjectFactory.getInstance();
		List<QKBFile> children = file.getChildren();
		// Children keep their file order within each type's list.
		for(QKBFile f : children) {
			QKBObject o = factory.getObject(f);
			List<QKBObject> list = _objects.get(o.getType());
			if(list == null) {
				list = new ArrayList<QKBObject>();
				_objects.put(o.getType(), list);
			}
			list.add(o);
		}
	}
	
	/**
	 * Protected constructor used when cloning.
	 */
	protected QKBLocale() {
		_iso = null;
		_desc = null;
		_parentISO = null;
		_objects = new HashMap<QKBObjectType, List<QKBObject>>();
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if(o == this)
			return true;
		if(!(o instanceof QKBLocale))
			return false;
		
		QKBLocale that = (QKBLocale)o;
		// Locales compare by ISO code only; throws if this locale's code is null.
		return this.getType().equals(that.getType()) && this.getISOCode().equals(that.getISOCode());
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#clone()
	 */
	@Override
	public QKBObject clone() {
		QKBLocale n = new QKBLocale();
		n._iso = _iso;
		n._desc = _desc;
		n._parentISO = _parentISO;
		// Each child is cloned, so the copy shares no lists or children with this locale.
		for(Map.Entry<QKBObjectType,List<QKBObject>> e : _objects.entrySet()) {
			List<QKBObject> list = new ArrayList<QKBObject>();
			n._objects.put(e.getKey(), list);
			for(QKBObject child : e.getValue()) {
				list.add(child.clone());
			}
		}
		return n;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#getType()
	 */
	public QKBObjectType getType() { return QKBObjectType.LOCALE; }
	
	/**
	 * Obtains the locale's ISO code.
	 * @return The locale's ISO code.
	 */
	public String getISOCode() { return _iso; }
	
	/**
	 * Obtains the ISO code of this locale's parent, upper-cased and without any suffix after the first dot.
	 * @return The ISO code of the parent locale or null if this locale has no parent.
	 */
	public String getParentISOCode() { return _parentISO; }
	
	/**
	 * Obtains the locale's description.
	 * @return The locale's description.
	 */
	public String getDescription() { return _desc; }
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#getName()
	 */
	public String getName() { return getDescription(); }
	
	/**
	 * Get a list of the definitions contained within the locale.
	 * @return The list of locale definitions.
	 */
	public List<QKBObject> getDefinitions() {
		// Creates and stores an empty list on first call, so callers never get null and items
		// added to the returned list become part of this locale.
		List<QKBObject> result = _objects.get(QKBObjectType.DEFINITION);
		if(result == null) {
			result = new ArrayList<QKBObject>();
			_objects.put(QKBObjectType.DEFINITION, result);
		}
		return result;
	}
}
