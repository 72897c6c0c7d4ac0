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
