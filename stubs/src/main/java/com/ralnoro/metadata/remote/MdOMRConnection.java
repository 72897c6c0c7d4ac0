package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.server.MdServer;
import com.ralnoro.metadata.server.OmiConnection;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: the factory's connection to the in-memory server (com.ralnoro.metadata.server).
 * The IOMI handle also serves as the IServer and ISecurity_1_1 interfaces of that server.
 */
public class MdOMRConnection {

	private final MdFactoryImpl factory;
	private IOMI cmrHandle;

	MdOMRConnection(MdFactoryImpl factory) {
		this.factory = factory;
	}

	MdServer server() throws MdException {
		if (!(cmrHandle instanceof OmiConnection)) {
			throw new MdException("not connected to a metadata server");
		}
		return ((OmiConnection) cmrHandle).getServer();
	}

	public IOMI makeOMRConnection(String host, String port, String user, String password) throws RemoteException, MdException {
		try {
			cmrHandle = new OmiConnection(MdServer.connect(host, port, user, password));
		} catch (RuntimeException e) {
			throw new MdException(e.getMessage());
		}
		return cmrHandle;
	}

	public void closeOMRConnection() throws RemoteException {
		cmrHandle = null;
	}

	public IOMI getCMRHandle() {
		return cmrHandle;
	}

	public void setCMRHandle(IOMI handle) {
		cmrHandle = handle;
	}

	public IServer MakeIServerConnection() throws RemoteException, MdException {
		server();
		return (IServer) cmrHandle;
	}

	public ISecurity_1_1 MakeISecurityConnection() throws RemoteException, MdException {
		return MakeISecurityConnection(cmrHandle);
	}

	public ISecurity_1_1 MakeISecurityConnection(IOMI handle) throws RemoteException, MdException {
		if (!(handle instanceof ISecurity_1_1)) {
			throw new MdException("not connected to a metadata server");
		}
		return (ISecurity_1_1) handle;
	}

	/** The model version of the server ("ServerModelVersion" of the repository manager, A0000001.A0000001). */
	public String getServerModelVersion() throws RemoteException, MdException {
		com.ralnoro.metadata.server.MdObj manager = server().get("A0000001.A0000001");
		return null == manager ? null : manager.attr("ServerModelVersion");
	}
}
