package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.server.MdObj;
import com.ralnoro.metadata.server.MdProxy;
import com.ralnoro.metadata.server.MdServer;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the vendor's repository workspace API: a repository of the in-memory metadata
 * server (com.ralnoro.metadata.server), a Repository object with id "A0000001.xxxxxxxx" and the
 * attributes RepositoryType (FOUNDATION, PROJECT, CUSTOM), IsChangeManaged, ExtendedAccess, Path.
 * The repository manager (A0000001.A0000001, no RepositoryType) is not one of them.
 */
public class Repository {

	private final Root root;

	Repository(Root root) {
		this.root = root;
	}

	/** The repositories of the server the factory is connected to. */
	public static Repository[] getRepositories(MdFactory factory) throws RemoteException, MdException {
		MdObjectStore store = factory.createObjectStore(null, "Repository.getRepositories");
		List roots = factory.getOMIUtil().getMetadataObjectsSubset(store, "A0000001", "Repository", 0,
				"<XMLSelect search=\"Repository[@RepositoryType =: '']\"/>");
		Repository[] repositories = new Repository[roots.size()];
		for (int i = 0; i < repositories.length; i++) {
			repositories[i] = new Repository((Root) roots.get(i));
		}
		return repositories;
	}

	MdServer server() {
		return MdProxy.serverOf(root);
	}

	MdObj object() {
		return MdProxy.unwrap(root);
	}

	public String getType() {
		return object().attr("RepositoryType");
	}

	public String getName() {
		return object().attr("Name");
	}

	public String getFQID() {
		return object().getId();
	}

	public boolean getIsChangeManaged() {
		return "1".equals(object().attr("IsChangeManaged")) || Boolean.parseBoolean(object().attr("IsChangeManaged"));
	}

	public void setIsChangeManaged(boolean changeManaged) {
		object().setAttr("IsChangeManaged", changeManaged ? "1" : "0");
		MdProxy.serverOf(root).save();
	}

	public int getExtendedAccess() {
		String access = object().attr("ExtendedAccess");
		return access == null ? 0 : Integer.parseInt(access);
	}

	public void setExtendedAccess(int access) {
		object().setAttr("ExtendedAccess", String.valueOf(access));
		MdProxy.serverOf(root).save();
	}

	/** The flag that keeps the (emptied) repository: a reinitialization rather than a delete. */
	private static final int REINITIALIZE = 2097152;

	/** Deletes every object in the repository, and the repository itself unless the flags ask to reinitialize it. */
	public void deleteRepository(String name, String id, int flags) throws RemoteException, MdException {
		MdServer server = server();
		String repos = id.substring(id.indexOf('.') + 1);
		for (MdObj o : server.find(repos, null, null)) {
			server.delete(o);
		}
		if ((flags & REINITIALIZE) == 0) {
			server.delete(object());
		}
		server.save();
	}
}
