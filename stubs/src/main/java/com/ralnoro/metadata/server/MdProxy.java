package com.ralnoro.metadata.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's metadata server: presents a server object through a client API's
 * interface named by its type (or the API's base type). getXxx reads the attribute or the
 * association Xxx by the method's return type, setXxx writes it; getId/getFQID give the id,
 * getRepositoryID its repository part, getCMetadataType the type, getObjectStore the store it
 * was read through, updateMetadataAll writes the server back to its seed file.
 */
public final class MdProxy implements InvocationHandler {

	private final MdServer server;
	private final MdObj obj;
	private final Class<?> base;
	private final Object store;

	private MdProxy(MdServer server, MdObj obj, Class<?> base, Object store) {
		this.server = server;
		this.obj = obj;
		this.base = base;
		this.store = store;
	}

	/** The object as the interface api.Type, or base when the API has no such type. */
	public static Object wrap(MdServer server, MdObj obj, Class<?> base, Object store) {
		if (null == obj) {
			return null;
		}
		String api = base.getPackage().getName();
		Class<?> type = base;
		try {
			Class<?> c = Class.forName(api + "." + obj.type);
			type = base.isAssignableFrom(c) ? c : base;
		} catch (ClassNotFoundException e) {
			// an object type the client API does not name
		}
		return Proxy.newProxyInstance(base.getClassLoader(), new Class<?>[] { type },
				new MdProxy(server, obj, base, store));
	}

	public static List<Object> wrapAll(MdServer server, List<MdObj> objs, Class<?> base, Object store) {
		List<Object> list = new ArrayList<Object>();
		for (MdObj o : objs) {
			list.add(wrap(server, o, base, store));
		}
		return list;
	}

	/** The server object behind a proxy made by wrap. */
	public static MdObj unwrap(Object proxy) {
		return null == proxy ? null : ((MdProxy) Proxy.getInvocationHandler(proxy)).obj;
	}

	/** The server of a proxy made by wrap. */
	public static MdServer serverOf(Object proxy) {
		return ((MdProxy) Proxy.getInvocationHandler(proxy)).server;
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		String name = m.getName();
		Class<?> r = m.getReturnType();
		if (name.equals("equals")) {
			return args[0] != null && Proxy.isProxyClass(args[0].getClass()) && unwrap(args[0]) == obj;
		} else if (name.equals("hashCode")) {
			return obj.hashCode();
		} else if (name.equals("toString")) {
			return obj.type + "[" + obj.id + "," + obj.attr("Name") + "]";
		} else if (name.equals("getId") || name.equals("getFQID")) {
			return obj.id;
		} else if (name.equals("getRepositoryID")) {
			return obj.repositoryId();
		} else if (name.equals("getCMetadataType")) {
			return obj.type;
		} else if (name.equals("getObjectStore")) {
			return store;
		} else if (name.equals("updateMetadataAll")) {
			server.save();
			return null;
		} else if (name.startsWith("set") && null != args && args.length == 1) {
			set(name.substring(3), args[0]);
			return null;
		} else if (name.startsWith("get")) {
			return get(name.substring(3), r);
		}
		throw new UnsupportedOperationException(name);
	}

	private Object get(String key, Class<?> r) {
		if (List.class.isAssignableFrom(r)) {
			return newList(key, r);
		} else if (r == String.class) {
			return obj.attr(key);
		} else if (r == int.class) {
			String v = obj.attr(key);
			return null == v ? 0 : Integer.parseInt(v);
		} else if (r == boolean.class) {
			return Boolean.parseBoolean(obj.attr(key)) || "1".equals(obj.attr(key));
		}
		List<MdObj> list = obj.assoc(key);
		return list.isEmpty() ? null : wrap(server, list.get(0), base, store);
	}

	private void set(String key, Object value) {
		if (null == value || value instanceof String) {
			obj.attrs.put(key, null == value ? "" : (String) value);
		} else if (value instanceof Number || value instanceof Boolean) {
			obj.attrs.put(key, String.valueOf(value));
		} else if (value instanceof List) {
			List<?> targets = new ArrayList<Object>((List<?>) value);
			for (MdObj old : new ArrayList<MdObj>(obj.assoc(key))) {
				server.dissociate(obj, key, old);
			}
			for (Object o : targets) {
				server.associate(obj, key, unwrap(o));
			}
		} else {
			for (MdObj old : new ArrayList<MdObj>(obj.assoc(key))) {
				server.dissociate(obj, key, old);
			}
			server.associate(obj, key, unwrap(value));
		}
	}

	private Object newList(final String key, Class<?> r) {
		final List<MdObj> list = obj.assoc(key);
		class Live extends AbstractList<Object> {
			@Override
			public Object get(int i) {
				return wrap(server, list.get(i), base, store);
			}

			@Override
			public int size() {
				return list.size();
			}

			@Override
			public void add(int i, Object o) {
				server.associate(obj, key, unwrap(o));
			}

			@Override
			public Object set(int i, Object o) {
				Object old = remove(i);
				server.associate(obj, key, unwrap(o));
				return old;
			}

			@Override
			public Object remove(int i) {
				Object gone = get(i);
				server.dissociate(obj, key, list.get(i));
				return gone;
			}
		}
		Live live = new Live();
		if (r.isInterface() && !r.isAssignableFrom(Live.class)) {
			// the API's own list type: a proxy that hands every call to the live list
			return Proxy.newProxyInstance(base.getClassLoader(), new Class<?>[] { r },
					(p, m, a) -> m.invoke(live, a));
		}
		return live;
	}
}
