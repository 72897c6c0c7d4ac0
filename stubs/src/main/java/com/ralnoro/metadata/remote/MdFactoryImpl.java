package com.ralnoro.metadata.remote;

import com.ralnoro.metadata.server.MdServer;

/**
 * Stand-in for the vendor's metadata client API: the factory over the in-memory server (com.ralnoro.metadata.server); its connection
 * opens the server, its stores and helpers use it.
 */
public class MdFactoryImpl implements MdFactory {

	private final MdOMRConnection connection = new MdOMRConnection(this);
	private final MdOMIUtil omiUtil = new MdOMIUtil(this);
	private final MdUtil util = new MdUtil();
	private boolean debug;
	private boolean loggingEnabled;

	public MdFactoryImpl() {
	}

	public MdFactoryImpl(boolean debug) {
		this.debug = debug;
	}

	MdServer server() throws MdException {
		return connection.server();
	}

	@Override
	public MdOMRConnection getConnection() {
		return connection;
	}

	@Override
	public MdOMIUtil getOMIUtil() {
		return omiUtil;
	}

	@Override
	public MdUtil getUtil() {
		return util;
	}

	@Override
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	@Override
	public void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	@Override
	public void dispose() throws java.rmi.RemoteException {
		connection.closeOMRConnection();
	}

	@Override
	public MdObjectStore createObjectStore(Object parent, String name) {
		final MdFactory factory = this;
		return new MdObjectStore() {
			@Override
			public MdFactory getFactory() {
				return factory;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void updatedMetadataAll() throws MdException {
				server().save();
			}
		};
	}
}
