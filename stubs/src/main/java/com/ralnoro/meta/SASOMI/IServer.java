package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * Stand-in for the vendor's IOM server-control interface, over the in-memory metadata server of
 * com.ralnoro.metadata.server.
 */
public interface IServer {

	/** {@code <RPOSMGR ACCESS="ONLINE"/>} sets the repository manager's access state. */
	public void Refresh(String options) throws GenericError;
}
