/*
 * Carries out security, server-control and metadata-update calls against one in-memory MdServer,
 * writing the seed file through server.save() after each call that changes state. Internal-account
 * calls first find a Person by its Name attribute, raising GenericError when none matches, then
 * take the first object of its InternalLoginInfo association. UpdateMetadata and DeleteMetadata
 * parse the XML through MdServer.elements. With namespace REPOS they edit or delete Repository
 * objects by their ID attribute, and otherwise they go through MdServer.apply or delete by Id.
 * GetInfo and Refresh read and set attributes of the repository manager object A0000001.A0000001,
 * and IllegalArgumentException from the server becomes GenericError.
 */
package com.ralnoro.metadata.server;

import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.IServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;

/**
 * Stand-in for the vendor's metadata server: one client connection (IOMI handle) to the
 * in-memory server, which also serves its security and server-control interfaces. An internal
 * account is an InternalLogin object of the Person (association InternalLoginInfo) holding the
 * options as attributes and the password as a SHA-256 hash (PasswordHash).
 */
public class OmiConnection implements IOMI, ISecurity_1_1, IServer {

	private static final String[] OPTIONS = { "IsDisabled", "BypassStrength", "BypassHistory", "UseStdExpirationDays",
			"ExpirationDays", "BypassLockout", "BypassInactivitySuspension", "DoesAccountExpire", "AccountExpirationDate" };

	final MdServer server;

	public OmiConnection(MdServer server) {
		this.server = server;
	}

	public MdServer getServer() {
		return server;
	}

	private MdObj person(String name) throws GenericError {
		for (MdObj o : server.find("", "Person", null)) {
			if (name.equals(o.attr("Name"))) {
				return o;
			}
		}
		throw new GenericError("No person is named " + name + ".");
	}

	private MdObj internalLogin(MdObj person) {
		List<MdObj> logins = person.assoc("InternalLoginInfo");
		return logins.isEmpty() ? null : logins.get(0);
	}

	@Override
	public void SetInternalPassword(String person, String password) throws GenericError {
		MdObj p = person(person);
		MdObj login = internalLogin(p);
		if (null == login) {
			login = server.create("InternalLogin", p.repositoryId(), null);
			server.associate(p, "InternalLoginInfo", login);
		}
		login.attrs.put("PasswordHash", hash(password));
		login.attrs.put("LastPWChange", String.valueOf(System.currentTimeMillis()));
		server.save();
	}

	@Override
	public void SetInternalLoginUserOptions(String person, boolean disabled, boolean bypassStrength,
			boolean bypassHistory, boolean useStdExpirationDays, int expirationDays, boolean bypassLockout,
			boolean bypassInactivitySuspension, boolean doesAccountExpire, long accountExpirationDate) throws GenericError {
		MdObj login = internalLogin(person(person));
		if (null == login) {
			throw new GenericError(person + " has no internal account.");
		}
		Object[] values = { disabled ? 1 : 0, bypassStrength, bypassHistory, useStdExpirationDays, expirationDays,
				bypassLockout, bypassInactivitySuspension, doesAccountExpire, accountExpirationDate };
		for (int i = 0; i < OPTIONS.length; i++) {
			login.attrs.put(OPTIONS[i], String.valueOf(values[i]));
		}
		server.save();
	}

	@Override
	public void GetInternalLoginUserInfo(String person, BooleanHolder hasInternalLogin, BooleanHolder disabled,
			BooleanHolder bypassStrength, BooleanHolder bypassHistory, BooleanHolder useStdExpirationDays,
			IntHolder expirationDays, BooleanHolder bypassLockout, BooleanHolder bypassInactivitySuspension,
			BooleanHolder doesAccountExpire, DateTimeHolder accountExpirationDate, DateTimeHolder lastPWChange,
			DateTimeHolder lastLogin, IntHolder numFailures, DateTimeHolder lastLockout, BooleanHolder lockedOut,
			BooleanHolder pwExpired, BooleanHolder suspendedForInactivity, BooleanHolder isAccountExpired)
			throws GenericError {
		MdObj login = internalLogin(person(person));
		hasInternalLogin.value = null != login;
		MdObj o = null == login ? new MdObj("InternalLogin", "") : login;
		disabled.value = "1".equals(o.attr("IsDisabled"));
		bypassStrength.value = Boolean.parseBoolean(o.attr("BypassStrength"));
		bypassHistory.value = Boolean.parseBoolean(o.attr("BypassHistory"));
		useStdExpirationDays.value = Boolean.parseBoolean(o.attr("UseStdExpirationDays"));
		expirationDays.value = (int) number(o.attr("ExpirationDays"));
		bypassLockout.value = Boolean.parseBoolean(o.attr("BypassLockout"));
		bypassInactivitySuspension.value = Boolean.parseBoolean(o.attr("BypassInactivitySuspension"));
		doesAccountExpire.value = Boolean.parseBoolean(o.attr("DoesAccountExpire"));
		accountExpirationDate.value = number(o.attr("AccountExpirationDate"));
		lastPWChange.value = number(o.attr("LastPWChange"));
		lastLogin.value = number(o.attr("LastLogin"));
		numFailures.value = (int) number(o.attr("NumFailures"));
		lastLockout.value = number(o.attr("LastLockout"));
		lockedOut.value = Boolean.parseBoolean(o.attr("LockedOut"));
		pwExpired.value = Boolean.parseBoolean(o.attr("PWExpired"));
		suspendedForInactivity.value = Boolean.parseBoolean(o.attr("SuspendedForInactivity"));
		isAccountExpired.value = Boolean.parseBoolean(o.attr("IsAccountExpired"));
	}

	@Override
	public void DeleteInternalLogin(String person) throws GenericError {
		MdObj login = internalLogin(person(person));
		if (null == login) {
			throw new GenericError(person + " has no internal account.");
		}
		server.delete(login);
		server.save();
	}

	/** "SASPW_Alias": the SASPWAlias attribute of the repository manager (A0000001.A0000001). */
	@Override
	public void GetInfo(String info, String options, String[][] in, VariableArray2dOfStringHolder out) throws GenericError {
		MdObj manager = server.get("A0000001.A0000001");
		String value = null == manager ? null : manager.attr(info.replace("_", ""));
		if (null == value) {
			throw new GenericError("No server information " + info + ".");
		}
		out.value = new String[][] { { info, value } };
	}

	@Override
	public int UpdateMetadata(String xml, org.omg.CORBA.StringHolder outXML, String ns, int flags, String options) throws GenericError {
		try {
			if ("REPOS".equalsIgnoreCase(ns)) {
				for (org.w3c.dom.Element e : MdServer.elements(xml)) {
					MdObj repository = repository(e.getAttribute("ID"));
					org.w3c.dom.NamedNodeMap attributes = e.getAttributes();
					for (int i = 0; i < attributes.getLength(); i++) {
						if (!"ID".equals(attributes.item(i).getNodeName())) {
							repository.setAttr(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
						}
					}
				}
				server.save();
			} else {
				server.apply(xml, null, false);
			}
			outXML.value = xml;
			return 0;
		} catch (IllegalArgumentException e) {
			throw new GenericError(e.getMessage());
		}
	}

	@Override
	public int DeleteMetadata(String xml, org.omg.CORBA.StringHolder outXML, String ns, int flags, String options) throws GenericError {
		try {
			for (org.w3c.dom.Element e : MdServer.elements(xml)) {
				if ("REPOS".equalsIgnoreCase(ns)) {
					MdObj repository = repository(e.getAttribute("ID"));
					for (MdObj o : server.find(repository.getId(), null, null)) {
						server.delete(o);
					}
					server.delete(repository);
				} else {
					MdObj o = server.get(e.getAttribute("Id"));
					if (null == o) {
						throw new GenericError("No object " + e.getAttribute("Id") + ".");
					}
					server.delete(o);
				}
			}
			server.save();
			outXML.value = xml;
			return 0;
		} catch (IllegalArgumentException e) {
			throw new GenericError(e.getMessage());
		}
	}

	private MdObj repository(String id) {
		MdObj repository = server.get(id);
		if (null == repository || !"Repository".equals(repository.getType())) {
			throw new IllegalArgumentException("No repository " + id + ".");
		}
		return repository;
	}

	@Override
	public void Refresh(String options) throws GenericError {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<RPOSMGR\\s+ACCESS=\"(\\w+)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(options);
		if (!m.find()) {
			throw new GenericError("Unknown refresh options " + options + ".");
		}
		MdObj manager = server.get("A0000001.A0000001");
		if (null == manager) {
			throw new GenericError("No repository manager.");
		}
		manager.setAttr("Access", m.group(1).toUpperCase());
		server.save();
	}

	private static long number(String value) {
		return null == value ? 0 : Long.parseLong(value);
	}

	private static String hash(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
