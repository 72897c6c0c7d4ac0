package com.ralnoro.metadata.server;

import com.ralnoro.meta.SASOMI.IOMI;

/**
 * Stand-in for the vendor's metadata server: one client connection (IOMI handle) to the
 * in-memory server.
 */
public class OmiConnection implements IOMI {

	final MdServer server;

	public OmiConnection(MdServer server) {
		this.server = server;
	}

	public MdServer getServer() {
		return server;
	}
}
