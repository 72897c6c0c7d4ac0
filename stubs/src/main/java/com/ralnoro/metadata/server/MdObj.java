package com.ralnoro.metadata.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's metadata server: one metadata object of the in-memory server, with
 * its type, id ("REPOSID8.OBJECTID"), attributes and named associations.
 */
public final class MdObj {

	final String type;
	final String id;
	/** Attribute names ignore case, as in the requests the clients send (UserId, UserID). */
	final Map<String, String> attrs = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, List<MdObj>> assocs = new LinkedHashMap<String, List<MdObj>>();

	MdObj(String type, String id) {
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String attr(String name) {
		return attrs.get(name);
	}

	public void setAttr(String name, String value) {
		attrs.put(name, value);
	}

	/** Id, the attributes and, depth levels down, each association as a list of such maps. */
	public Map<String, Object> toMap(int depth) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("Id", id);
		map.putAll(attrs);
		if (depth > 0) {
			for (Map.Entry<String, List<MdObj>> a : assocs.entrySet()) {
				List<Object> targets = new ArrayList<Object>();
				for (MdObj t : a.getValue()) {
					targets.add(t.toMap(depth - 1));
				}
				map.put(a.getKey(), targets);
			}
		}
		return map;
	}

	public List<MdObj> assoc(String name) {
		List<MdObj> list = assocs.get(name);
		if (null == list) {
			list = new ArrayList<MdObj>();
			assocs.put(name, list);
		}
		return list;
	}

	/** The repository part of the id, e.g. "A5B6C7D8" for "A5B6C7D8.BC000001". */
	public String repositoryId() {
		int dot = id.indexOf('.');
		return dot < 0 ? id : id.substring(0, dot);
	}
}
