package com.ralnoro.metadata;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.server.MdProxy;
import com.ralnoro.metadata.server.MdServer;
import com.ralnoro.metadata.server.OmiConnection;

import java.util.List;

/**
 * Stand-in for the vendor's older metadata client API, over the in-memory server of com.ralnoro.metadata.server: queries.
 */
public class MetadataUtil {

	/** The objects of the type in the repository that the XMLSelect of the options selects. */
	public static List getMetadataObjectsSubset(IOMI omr, Object store, String reposId, String type, int flags,
			String options, boolean cache) throws MdException {
		MdServer server = server(omr);
		return MdProxy.wrapAll(server, server.find(reposId, type, MdServer.search(options)), CMetadata.class, store);
	}

	/** The repositories of the server of the workspace's current connection. */
	public static List getRepositories() throws MdException {
		MdServer server = server(MetadataWorkspace.getWorkspace().getCMRHandle());
		return MdProxy.wrapAll(server, server.find("A0000001", "Repository", null), CMetadata.class, null);
	}

	private static MdServer server(IOMI omr) throws MdException {
		if (!(omr instanceof OmiConnection)) {
			throw new MdException("not connected to a metadata server");
		}
		return ((OmiConnection) omr).getServer();
	}
}
