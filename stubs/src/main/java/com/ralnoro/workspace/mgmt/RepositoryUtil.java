/*
 * Most methods find a metadata object by exact Id through an XMLSelect search on a new object
 * store, then read its attributes or change an attribute or association on the server behind the
 * foundation repository, and every method that changes data saves that server afterwards. The
 * model version is split at dots, so "15.1" gives release "15" and fix pack "1", and a version
 * without a dot gives fix pack "0".
 */
package com.ralnoro.workspace.mgmt;

import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.server.MdObj;
import com.ralnoro.metadata.server.MdProxy;
import com.ralnoro.metadata.server.MdServer;
import com.ralnoro.workspace.Repository;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the vendor's repository management utilities, over the in-memory metadata server
 * (com.ralnoro.metadata.server). Repository facts are attributes of the Repository objects
 * (FormatVersion, UpgradeRelease, UpgradeFixpack, ACTs, AdminACT); the repository manager
 * A0000001.A0000001 holds ServerModelVersion. A project repository's extensions are Extension
 * objects whose ProjectReposId names it; their OwningObject association names the owner.
 */
public final class RepositoryUtil {

	private RepositoryUtil() {
	}

	private static MdObj object(MdFactory factory, String id) throws RemoteException, MdException {
		MdObjectStore store = factory.createObjectStore(null, "RepositoryUtil");
		List found = factory.getOMIUtil().getMetadataObjectsSubset(store, "", "*", 0, "<XMLSelect search=\"*[@Id='" + id + "']\"/>");
		if (found.isEmpty()) {
			throw new MdException("No metadata object has the id " + id + ".");
		}
		return MdProxy.unwrap(found.get(0));
	}

	private static MdServer server(MdFactory factory) throws RemoteException, MdException {
		return MdProxy.serverOf(factory.getOMIUtil().getFoundationRepository());
	}

	public static int getRepositoryFormatVersion(MdFactory factory, String reposId) throws RemoteException, MdException {
		String version = object(factory, reposId).attr("FormatVersion");
		return version == null ? 0 : (int) Float.parseFloat(version);
	}

	public static List findProjectRepositoryExtensions(MdFactory factory, String reposId) throws RemoteException, MdException {
		MdObjectStore store = factory.createObjectStore(null, "RepositoryUtil");
		return factory.getOMIUtil().getMetadataObjectsSubset(store, "", "Extension", 0,
				"<XMLSelect search=\"Extension[@ProjectReposId='" + reposId + "']\"/>");
	}

	public static Identity determineProjectOwner(MdFactory factory, String reposId, List extensions) throws RemoteException, MdException {
		for (Object extension : extensions) {
			List<MdObj> owners = MdProxy.unwrap(extension).assoc("OwningObject");
			if (!owners.isEmpty()) {
				return (Identity) MdProxy.wrap(MdProxy.serverOf(extension), owners.get(0), Root.class, null);
			}
		}
		return null;
	}

	public static void deleteProjectRepositoryExtensions(MdFactory factory, List extensions) throws RemoteException, MdException {
		MdServer server = server(factory);
		for (Object extension : extensions) {
			server.delete(MdProxy.unwrap(extension));
		}
		server.save();
	}

	public static void createRepositoryACTs(MdFactory factory, Repository repository) throws RemoteException, MdException {
		set(factory, repository.getFQID(), "ACTs", "created");
	}

	public static void applyAdminACT(MdFactory factory, Repository repository) throws RemoteException, MdException {
		set(factory, repository.getFQID(), "AdminACT", "applied");
	}

	/** The release part of the server's model version ("15" for 15.1). */
	public static String getUpgradeReleaseBasedonServerVersion(MdFactory factory, String reposId) throws RemoteException, MdException {
		String version = factory.getConnection().getServerModelVersion();
		return version == null ? "" : version.split("\\.")[0];
	}

	/** The fix-pack part of the server's model version ("1" for 15.1). */
	public static String getUpgradeFixpackBasedonServerVersion(MdFactory factory, String reposId) throws RemoteException, MdException {
		String version = factory.getConnection().getServerModelVersion();
		String[] parts = version == null ? new String[0] : version.split("\\.");
		return parts.length > 1 ? parts[1] : "0";
	}

	public static void createUpdateRecord(MdFactory factory, Repository repository, String release, String fixpack)
			throws RemoteException, MdException {
		set(factory, repository.getFQID(), "UpgradeRelease", release);
		set(factory, repository.getFQID(), "UpgradeFixpack", fixpack);
	}

	public static void removeConnectedIdentityFromRepositoryACT(MdFactory factory, String reposId) throws RemoteException, MdException {
		MdObj repository = object(factory, reposId);
		for (MdObj member : new java.util.ArrayList<MdObj>(repository.assoc("ACTMembers"))) {
			server(factory).dissociate(repository, "ACTMembers", member);
		}
		server(factory).save();
	}

	public static void associateIdentityToProjectRepos(MdFactory factory, String reposId, Identity identity)
			throws RemoteException, MdException {
		MdServer server = server(factory);
		server.associate(object(factory, reposId), "ACTMembers", MdProxy.unwrap(identity));
		server.save();
	}

	private static void set(MdFactory factory, String id, String name, String value) throws RemoteException, MdException {
		object(factory, id).setAttr(name, value);
		server(factory).save();
	}
}
