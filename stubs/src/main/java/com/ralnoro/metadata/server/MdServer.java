package com.ralnoro.metadata.server;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the vendor's metadata server: an in-memory object store loaded from a seed XML
 * file and written back to it on every update, so that a later run sees the changes.
 * <p>
 * The file is named by the system property {@value #SEED_PROPERTY} (used for every host and
 * port). Its root element holds one element per object, named by the object's type, with Id and
 * the other attributes; a child element of an object is a named association whose children are
 * objects, inline or as references ({@code <Type ObjRef="id"/>}). Repositories are objects of
 * type Repository in the repository manager (ids "A0000001.xxxxxxxx"). A connection is accepted
 * when a Login object has the user's UserID and Password.
 */
public final class MdServer {

	public static final String SEED_PROPERTY = "com.ralnoro.metadata.seed";

	/** Associations kept from both ends: "Type.Name" or "Name" to the name at the other end. */
	private static final Map<String, String> INVERSE = new HashMap<String, String>();
	static {
		pair("Identity.Logins", "Login.AssociatedIdentity");
		pair("Identity.InternalLoginInfo", "InternalLogin.ForIdentity");
		pair("IdentityGroups", "MemberIdentities");
		pair("AuthenticationDomain.Logins", "Login.Domain");
		pair("SourceConnections", "Source");
		pair("Machine.DeployedComponents", "Machines");
		pair("AssociatedPropertySet", "SetProperties");
		pair("OwningObject", "PropertySets");
		pair("Notes", "Objects");
		pair("UsingComponents", "UsedByComponents");
		pair("DeployedDataPackage.DeployedComponents", "DataPackages");
	}

	private static void pair(String a, String b) {
		INVERSE.put(a, b.substring(b.indexOf('.') + 1));
		INVERSE.put(b, a.substring(a.indexOf('.') + 1));
	}

	private static final Map<String, MdServer> SERVERS = new HashMap<String, MdServer>();

	private final File seed;
	private long loaded;
	private final Map<String, MdObj> objects = new LinkedHashMap<String, MdObj>();
	private int nextId = 1;

	private MdServer(File seed) {
		this.seed = seed;
	}

	/** The server of the seed file, (re)loaded when the file changed since it was read or written. */
	public static synchronized MdServer connect(String host, String port, String user, String password) {
		String name = System.getProperty(SEED_PROPERTY);
		if (null == name || null == host || null == port) {
			throw new IllegalStateException("no metadata server on " + host + ":" + port + " (set -D" + SEED_PROPERTY + ")");
		}
		File file = new File(name).getAbsoluteFile();
		MdServer server = SERVERS.get(file.getPath());
		if (null == server) {
			server = new MdServer(file);
			SERVERS.put(file.getPath(), server);
		}
		synchronized (server) {
			if (server.loaded != file.lastModified()) {
				server.load();
			}
		}
		if (null != user && !server.checkLogin(user, password)) {
			throw new SecurityException("Access denied: invalid user ID or password for " + user);
		}
		return server;
	}

	private boolean checkLogin(String user, String password) {
		for (MdObj o : objects.values()) {
			if ("Login".equals(o.type) && user.equals(o.attr("UserID")) && null != password
					&& password.equals(o.attr("Password"))) {
				return true;
			}
		}
		return false;
	}

	public synchronized MdObj get(String id) {
		return objects.get(id);
	}

	public synchronized List<MdObj> all() {
		return new ArrayList<MdObj>(objects.values());
	}

	/** Objects of that type (or a subtype) in the repository ("", "X" or "A0000001.X") matching the search. */
	public synchronized List<MdObj> find(String reposId, String type, String search) {
		String repos = null == reposId ? "" : reposId.substring(reposId.indexOf('.') + 1);
		XmlSelect select = null == search ? null : new XmlSelect(search);
		List<MdObj> found = new ArrayList<MdObj>();
		for (MdObj o : objects.values()) {
			if ((repos.length() == 0 || repos.equals(o.repositoryId())) && (null == type || isA(o.type, type))
					&& (null == select || select.matches(o))) {
				found.add(o);
			}
		}
		return found;
	}

	/** Whether an object of type t is a wanted: the same type, "*", or a subtype by the client API's interfaces. */
	public static boolean isA(String t, String wanted) {
		if ("*".equals(wanted) || t.equals(wanted)) {
			return true;
		}
		try {
			String pkg = "com.ralnoro.metadata.remote.";
			return Class.forName(pkg + wanted).isAssignableFrom(Class.forName(pkg + t));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** The search of an XMLSelect option string ({@code <XMLSelect search="..."/>...}), or null. */
	public static String search(String options) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)search\\s*=\\s*\"([^\"]*)\"").matcher(null == options ? "" : options);
		if (!m.find()) {
			return null;
		}
		return m.group(1).replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	public synchronized MdObj create(String type, String reposId, String wantedId) {
		String repos = reposId.substring(reposId.indexOf('.') + 1);
		String id = wantedId;
		while (null == id || objects.containsKey(id)) {
			id = repos + "." + String.format("ZZ%06d", nextId++);
		}
		MdObj o = new MdObj(type, id);
		objects.put(id, o);
		return o;
	}

	/** Removes the object and every association to it. */
	public synchronized void delete(MdObj gone) {
		objects.remove(gone.id);
		for (MdObj o : objects.values()) {
			for (List<MdObj> list : o.assocs.values()) {
				list.remove(gone);
			}
		}
	}

	public synchronized void associate(MdObj owner, String name, MdObj target) {
		if (!owner.assoc(name).contains(target)) {
			owner.assoc(name).add(target);
		}
		String inverse = inverse(owner.type, name);
		if (null != inverse && !target.assoc(inverse).contains(owner)) {
			target.assoc(inverse).add(owner);
		}
	}

	public synchronized void dissociate(MdObj owner, String name, MdObj target) {
		owner.assoc(name).remove(target);
		String inverse = inverse(owner.type, name);
		if (null != inverse) {
			target.assoc(inverse).remove(owner);
		}
	}

	/** The other end's name: by the type or a supertype of the client API ("Type.Name"), else by the name. */
	private static String inverse(String type, String name) {
		java.util.Deque<String> types = new java.util.ArrayDeque<String>();
		types.add(type);
		while (!types.isEmpty()) {
			String t = types.poll();
			String inverse = INVERSE.get(t + "." + name);
			if (null != inverse) {
				return inverse;
			}
			try {
				for (Class<?> c : Class.forName("com.ralnoro.metadata.remote." + t).getInterfaces()) {
					types.add(c.getSimpleName());
				}
			} catch (ClassNotFoundException e) {
				// a type the client API does not name has no supertypes
			}
		}
		return INVERSE.get(name);
	}

	private void load() {
		objects.clear();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed);
			List<Object[]> links = new ArrayList<Object[]>();
			for (Node n = doc.getDocumentElement().getFirstChild(); null != n; n = n.getNextSibling()) {
				if (n instanceof Element) {
					read((Element) n, links);
				}
			}
			for (Object[] link : links) {
				MdObj target = objects.get(link[2]);
				if (null == target) {
					throw new IllegalStateException("seed " + seed + ": no object " + link[2]);
				}
				associate((MdObj) link[0], (String) link[1], target);
			}
			loaded = seed.lastModified();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the metadata seed " + seed + ": " + e.getMessage(), e);
		}
	}

	private MdObj read(Element e, List<Object[]> links) {
		MdObj o = new MdObj(e.getTagName(), e.getAttribute("Id"));
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			if (!"Id".equals(a.getNodeName())) {
				o.attrs.put(a.getNodeName(), a.getNodeValue());
			}
		}
		objects.put(o.id, o);
		for (Node n = e.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String name = ((Element) n).getTagName();
				o.assoc(name);
				for (Node t = n.getFirstChild(); null != t; t = t.getNextSibling()) {
					if (t instanceof Element) {
						Element target = (Element) t;
						String ref = target.getAttribute("ObjRef");
						links.add(new Object[] { o, name, ref.length() > 0 ? ref : read(target, links).id });
					}
				}
			}
		}
		return o;
	}

	/** The top elements of an XML fragment. */
	public static List<Element> elements(String xml) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader("<r>" + xml + "</r>")));
			List<Element> elements = new ArrayList<Element>();
			for (Node n = doc.getDocumentElement().getFirstChild(); null != n; n = n.getNextSibling()) {
				if (n instanceof Element) {
					elements.add((Element) n);
				}
			}
			return elements;
		} catch (Exception e) {
			throw new IllegalArgumentException("bad metadata XML: " + e.getMessage(), e);
		}
	}

	/**
	 * Adds (add) or updates the objects of an XML fragment: {@code <Type Id=".." Attr=".."><Assoc><Type2
	 * ObjRef="id"/></Assoc></Type>}; a nested element without ObjRef is a new object. Associations
	 * are appended to, or replaced with Function="Replace". Saves the server; returns the top objects.
	 */
	public synchronized List<MdObj> apply(String xml, String reposId, boolean add) {
		List<MdObj> done = new ArrayList<MdObj>();
		for (Element e : elements(xml)) {
			done.add(apply(e, reposId, add));
		}
		save();
		return done;
	}

	private MdObj apply(Element e, String reposId, boolean add) {
		String id = e.getAttribute("Id");
		MdObj o = add ? create(e.getTagName(), reposId, id.startsWith("$") || id.length() == 0 ? null : id) : objects.get(id);
		if (null == o) {
			throw new IllegalArgumentException("no object " + id);
		}
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			if (!"Id".equals(a.getNodeName())) {
				o.attrs.put(a.getNodeName(), a.getNodeValue());
			}
		}
		for (Node n = e.getFirstChild(); null != n; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element assoc = (Element) n;
				String name = assoc.getTagName();
				if ("Replace".equalsIgnoreCase(assoc.getAttribute("Function"))) {
					for (MdObj old : new ArrayList<MdObj>(o.assoc(name))) {
						dissociate(o, name, old);
					}
				}
				for (Node t = assoc.getFirstChild(); null != t; t = t.getNextSibling()) {
					if (t instanceof Element) {
						String ref = ((Element) t).getAttribute("ObjRef");
						MdObj target = ref.length() > 0 ? objects.get(ref) : apply((Element) t, o.repositoryId(), true);
						if (null == target) {
							throw new IllegalArgumentException("no object " + ref);
						}
						associate(o, name, target);
					}
				}
			}
		}
		return o;
	}

	/** Writes every object back to the seed file. */
	public synchronized void save() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("Metadata");
			doc.appendChild(root);
			for (MdObj o : objects.values()) {
				Element e = doc.createElement(o.type);
				e.setAttribute("Id", o.id);
				for (Map.Entry<String, String> a : o.attrs.entrySet()) {
					e.setAttribute(a.getKey(), a.getValue());
				}
				for (Map.Entry<String, List<MdObj>> a : o.assocs.entrySet()) {
					if (!a.getValue().isEmpty()) {
						Element assoc = doc.createElement(a.getKey());
						for (MdObj t : a.getValue()) {
							Element ref = doc.createElement(t.type);
							ref.setAttribute("ObjRef", t.id);
							assoc.appendChild(ref);
						}
						e.appendChild(assoc);
					}
				}
				root.appendChild(e);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(seed));
			loaded = seed.lastModified();
		} catch (Exception e) {
			throw new IllegalStateException("cannot write the metadata seed " + seed + ": " + e.getMessage(), e);
		}
	}
}
