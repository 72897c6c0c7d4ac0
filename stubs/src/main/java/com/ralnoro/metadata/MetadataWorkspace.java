package com.ralnoro.metadata;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.server.MdServer;
import com.ralnoro.metadata.server.OmiConnection;

/**
 * Stand-in for the vendor's older metadata client API, over the in-memory server of com.ralnoro.metadata.server: the client's workspace, which opens connections and holds the current one.
 */
public class MetadataWorkspace {

	private static final MetadataWorkspace WORKSPACE = new MetadataWorkspace();

	private IOMI cmrHandle;

	public static MetadataWorkspace getWorkspace() {
		return WORKSPACE;
	}

	public IOMI makeOMRConnection(String host, String port, String user, String password) throws MdException {
		try {
			return new OmiConnection(MdServer.connect(host, port, user, password));
		} catch (RuntimeException e) {
			throw new MdException(e.getMessage());
		}
	}

	public void setCMRHandle(IOMI handle) {
		cmrHandle = handle;
	}

	public IOMI getCMRHandle() {
		return cmrHandle;
	}

	public void closeISecurityConnection(ISecurity_1_1 security) {
	}

	public void closeOMRConnection() {
		cmrHandle = null;
	}
}
