package com.ralnoro.metadata.remote;

import com.ralnoro.metadata.server.MdObj;
import com.ralnoro.metadata.server.MdProxy;
import com.ralnoro.metadata.server.MdServer;

import java.rmi.RemoteException;
import java.util.List;

import org.omg.CORBA.StringHolder;

/**
 * Stand-in for the vendor's metadata client API: the query and update helpers of a factory, over the in-memory server
 * (com.ralnoro.metadata.server). Flags are not used.
 */
public class MdOMIUtil {

	private final MdFactoryImpl factory;

	MdOMIUtil(MdFactoryImpl factory) {
		this.factory = factory;
	}

	/** The objects of the type (or a subtype) in the repository that the XMLSelect of the options selects, read into the store. */
	public List getMetadataObjectsSubset(MdStore store, String reposId, String type, int flags, String options)
			throws RemoteException, MdException {
		MdServer server = ((MdFactoryImpl) store.getFactory()).server();
		return MdProxy.wrapAll(server, server.find(reposId, type, MdServer.search(options)), Root.class, store);
	}

	/** The repository of type FOUNDATION. */
	public Root getFoundationRepository() throws RemoteException, MdException {
		MdServer server = factory.server();
		for (MdObj o : server.find("A0000001", "Repository", null)) {
			if ("FOUNDATION".equalsIgnoreCase(o.attr("RepositoryType"))) {
				return (Root) MdProxy.wrap(server, o, Root.class, null);
			}
		}
		throw new MdException("no foundation repository");
	}

	/** Adds the objects of the XML to the repository; outXML receives the ids. Returns 0. */
	public int addMetadata(String xml, String reposId, StringHolder outXML, int flags) throws RemoteException, MdException {
		outXML.value = ids(apply(xml, reposId, true));
		return 0;
	}

	/** Updates the objects of the XML (by Id): attributes set, associations appended (or replaced with Function="Replace"). */
	public int updateMetadata(String xml, StringHolder outXML, int flags) throws RemoteException, MdException {
		outXML.value = ids(apply(xml, null, false));
		return 0;
	}

	/** Sets the attributes (parallel lists of names and values) of the object. */
	public void updateMetadataSimple(String type, String id, List attributes, List values) throws RemoteException, MdException {
		MdObj o = object(type, id);
		for (int i = 0; i < attributes.size(); i++) {
			o.setAttr((String) attributes.get(i), (String) values.get(i));
		}
		factory.server().save();
	}

	/** Deletes the object and its associations. */
	public void deleteMetadataObject(String type, String id) throws RemoteException, MdException {
		MdServer server = factory.server();
		server.delete(object(type, id));
		server.save();
	}

	/** The selected objects as maps: Id, attributes, and each association as a list of maps of its objects. */
	public List getMetadataObjectsNoCache(String type, String reposId, String options, int flags) throws RemoteException, MdException {
		List<Object> maps = new java.util.ArrayList<Object>();
		for (MdObj o : factory.server().find(reposId, type, MdServer.search(options))) {
			maps.add(o.toMap(1));
		}
		return maps;
	}

	/** The object of that type and id, read into the store with its associations. */
	public Root getMetadataAllDepths(MdObjectStore store, String type, String id, List attributes, List objects,
			String template, int flags) throws RemoteException, MdException {
		return (Root) MdProxy.wrap(factory.server(), object(type, id), Root.class, store);
	}

	private MdObj object(String type, String id) throws MdException {
		MdObj o = factory.server().get(id);
		if (o == null || !MdServer.isA(o.getType(), type)) {
			throw new MdException("No " + type + " has the id " + id + ".");
		}
		return o;
	}

	public void DoRequest(String xml) throws RemoteException, MdException {
		DoRequest(xml, true);
	}

	/**
	 * ReplicateMetadata of the repository manager (A0000001.A0000001) upgrades its FormatVersion to
	 * the server's model version; UndoCheckoutLogical of a project repository clears the LockedBy
	 * attribute of its objects.
	 */
	public void DoRequest(String xml, boolean log) throws RemoteException, MdException {
		MdServer server = factory.server();
		java.util.regex.Matcher manager = java.util.regex.Pattern.compile("^\\s*<ReplicateMetadata>.*ID=\"A0000001.A0000001\"", java.util.regex.Pattern.DOTALL).matcher(xml);
		java.util.regex.Matcher project = java.util.regex.Pattern.compile("^\\s*<UndoCheckoutLogical>.*<ProjectReposId>([^<]+)</ProjectReposId>", java.util.regex.Pattern.DOTALL).matcher(xml);
		if (manager.find()) {
			MdObj rposmgr = object("Repository", "A0000001.A0000001");
			rposmgr.setAttr("FormatVersion", rposmgr.attr("ServerModelVersion"));
		} else if (project.find()) {
			for (MdObj o : server.find(project.group(1), null, null)) {
				if (o.attr("LockedBy") != null) {
					o.setAttr("LockedBy", "");
				}
			}
		} else {
			throw new MdException("Unsupported request: " + xml);
		}
		server.save();
	}

	List<MdObj> apply(String xml, String reposId, boolean add) throws MdException {
		try {
			return factory.server().apply(xml, reposId, add);
		} catch (IllegalArgumentException e) {
			throw new MdException(e.getMessage());
		}
	}

	static String ids(List<MdObj> objs) {
		StringBuilder out = new StringBuilder();
		for (MdObj o : objs) {
			out.append('<').append(o.getType()).append(" Id=\"").append(o.getId()).append("\"/>");
		}
		return out.toString();
	}
}
