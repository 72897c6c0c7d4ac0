package com.ralnoro.tools.qkb.model;

import com.ralnoro.tools.qkb.xml.QKBFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A definition read from a QKB file: its type, name, surface flag and child objects grouped by
 * object type.
 */
public class QKBDefinition implements QKBObject {
	private QKBDefinitionType _defnType;
	private String _name;
	private boolean _surface;
	
	private Map<QKBObjectType, List<QKBObject>> _objects;
	
	private static final String PROP_NAME = "Name";
	private static final String PROP_SURFACE = "Surface";
	
	/**
	 * Instantiate a definition from the contents of a QKB XML file.
	 * @param file The QKB XML file.
	 */
	QKBDefinition(QKBFile file) {
		// fromTag returns null for an unmatched tag, so the field dereference on the next line
		// would throw.
		_defnType = QKBDefinitionType.fromTag(file.getType());
		// Versioned variants such as IDENT_V8 are stored as their normalized type, so two
		// otherwise equal definitions of either variant compare equal.
		if(_defnType.normalizedType != null)
			_defnType = _defnType.normalizedType;
		
		_name = file.getProperty(PROP_NAME);
		
		_surface = false;
		String surfaceVal = file.getProperty(PROP_SURFACE);
		// Only "Y" or "YES" in any case sets the flag; a missing property or any other value
		// leaves it false.
		if("Y".equalsIgnoreCase(surfaceVal) || "YES".equalsIgnoreCase(surfaceVal))
			_surface = true;
		
		_objects = new HashMap<QKBObjectType, List<QKBObject>>();
		QKBObjectFactory factory = QKBObjectFactory.getInstance();
		List<QKBFile> children = file.getChildren();
		// Children keep their file order within each type's list; a type with no children has no
		// list at all.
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
	protected QKBDefinition() {
		_defnType = null;
		_name = null;
		_surface = false;
		_objects = new HashMap<QKBObjectType, List<QKBObject>>();
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if(o == this)
			return true;
		if(!(o instanceof QKBDefinition))
			return false;
		
		QKBDefinition that = (QKBDefinition)o;
		// Throws if either name or definition type is null, as the clone constructor leaves them.
		return this.getType().equals(that.getType()) && this.getName().equals(that.getName()) && this.getDefnType().equals(that.getDefnType());
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#clone()
	 */
	@Override
	public QKBObject clone() {
		QKBDefinition n = new QKBDefinition();
		n._defnType = _defnType;
		n._name = _name;
		n._surface = _surface;
		// Each child is cloned, so changes to the copy's objects do not reach this definition's
		// lists.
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
	public QKBObjectType getType() { return QKBObjectType.DEFINITION; }
	
	/**
	 * Get the type of definition this is.
	 * @return The definition type.
	 */
	public QKBDefinitionType getDefnType() { return _defnType; }
	
	/**
	 * Returns true if this definition is a "surface" definition.
	 * @return True if the definition is a "surface" definition.
	 */
	public boolean isSurfaced() { return _surface; }
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.qkb.model.QKBObject#getName()
	 */
	public String getName() { return _name; }
	
	/**
	 * Returns a list of tokens contained within the definition or null if the definition
	 * has no defined tokens.
	 * @return The list of tokens (or null if none)
	 */
	public List<QKBObject> getTokens() {
		// Returns the live list, not a copy, or null when no token child was read.
		return _objects.get(QKBObjectType.TOKEN);
	}
}
