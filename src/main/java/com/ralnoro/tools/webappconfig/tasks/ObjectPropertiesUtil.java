/*
 * Wraps the remote metadata calls that read and rewrite the two configuration text stores attached
 * to one metadata object. A caller connects with makeConnection, creates a store with
 * createObjectStore, fetches the object with getRoot, then reads a store through getTextStore and
 * appendProperties or writes both through setObjectProps, and ends with closeConnection, which
 * also disposes the factory. Failures of the remote calls are logged through Logger and turned
 * into a null or false result, so callers test results rather than catch exceptions. The two
 * stores are told apart only by their exact names among the object's notes.
 */
package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.tools.webappconfig.util.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.Task;
import org.omg.CORBA.StringHolder;

/**
 * Metadata helpers of the tasks that change a configurable object: the connection, the object
 * by id, and its "Public/Private Configuration Properties" text stores. Failures are logged to
 * the task (which may be null) and give null or false.
 */
public final class ObjectPropertiesUtil {

	public static final String PUBLIC_TEXT_STORE_NAME = "Public Configuration Properties";
	public static final String PRIVATE_TEXT_STORE_NAME = "Private Configuration Properties";

	private ObjectPropertiesUtil() {
	}

	/**
	 * Returns a connected factory or null. When the connect fails, the factory is disposed before
	 * null is returned, so a null result leaves nothing for closeConnection to release. The log
	 * line names the host, port and user, but never the password.
	 */
	public static MdFactory makeConnection(Task task, String host, String port, String user, String password) {
		MdFactory factory = new MdFactoryImpl(false);
		try {
			factory.getConnection().makeOMRConnection(host, port, user, password);
			Logger.log(3, task, "Connected to the metadata server " + host + ":" + port + " as " + user);
			return factory;
		}
		catch (RemoteException e) {
			Logger.log(0, task, "Cannot connect to the metadata server " + host + ":" + port + ": " + e.getMessage());
		}
		catch (MdException e) {
			Logger.log(0, task, "Cannot connect to the metadata server " + host + ":" + port + ": " + e.getMessage());
		}
		// Reached only after one of the catches; a successful connect has already returned inside
		// the try.
		disposeFactory(task, factory);
		return null;
	}

	/**
	 * getRoot needs the store returned here, and a null store makes getRoot return null at once.
	 */
	public static MdObjectStore createObjectStore(Task task, MdFactory factory) {
		try {
			return factory.createObjectStore(null, "ObjectPropertiesUtil");
		}
		catch (RemoteException e) {
			Logger.log(0, task, "Cannot create an object store: " + e.getMessage());
		}
		catch (MdException e) {
			Logger.log(0, task, "Cannot create an object store: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Accepts null, so it can safely follow a failed makeConnection. A failed close is logged at
	 * level 1, and the factory is disposed anyway, so the factory must not be used after this
	 * call.
	 */
	public static void closeConnection(Task task, MdFactory factory) {
		if (factory == null) {
			return;
		}
		try {
			factory.getConnection().closeOMRConnection();
		}
		catch (RemoteException e) {
			Logger.log(1, task, "Cannot close the metadata connection: " + e.getMessage());
		}
		catch (MdException e) {
			Logger.log(1, task, "Cannot close the metadata connection: " + e.getMessage());
		}
		disposeFactory(task, factory);
	}

	/** The object of that id in the repository (reposFQID "A0000001.xxxxxxxx"), or null. */
	public static Root getRoot(Task task, MdFactory factory, String fqid, MdObjectStore store, String reposFQID) {
		if (factory == null || store == null) {
			return null;
		}
		try {
			// Asks for objects of type Root whose Id attribute equals fqid, by means of an
			// XMLSelect filter. fqid is placed as is between single quotes inside the attribute
			// value.
			List objects = factory.getOMIUtil().getMetadataObjectsSubset(store, reposFQID, "Root", 0,
					"<XMLSelect search=\"*[@Id='" + fqid + "']\"/>");
			if (objects.isEmpty()) {
				Logger.log(0, task, "No metadata object has the id " + fqid);
				return null;
			}
			// When several objects match, the first one in the list is returned.
			return (Root) objects.get(0);
		}
		catch (RemoteException e) {
			Logger.log(0, task, "Cannot read the metadata object " + fqid + ": " + e.getMessage());
		}
		catch (MdException e) {
			Logger.log(0, task, "Cannot read the metadata object " + fqid + ": " + e.getMessage());
		}
		return null;
	}

	/** The public or private configuration text store among the object's notes, or null. */
	public static TextStore getTextStore(Task task, Root root, boolean isPublic) {
		if (root == null) {
			return null;
		}
		String name = isPublic ? PUBLIC_TEXT_STORE_NAME : PRIVATE_TEXT_STORE_NAME;
		try {
			return findTextStore(root, name);
		}
		catch (RemoteException e) {
			Logger.log(0, task, "Cannot read the notes of " + root + ": " + e.getMessage());
		}
		catch (MdException e) {
			Logger.log(0, task, "Cannot read the notes of " + root + ": " + e.getMessage());
		}
		return null;
	}

	/** Adds the properties of the store's text to the map. */
	public static void appendProperties(Task task, HashMap properties, TextStore textStore) {
		try {
			Properties stored = new Properties();
			String text = textStore.getStoredText();
			// A null stored text is read as empty, so it gives no properties instead of an
			// exception from load. Parsing follows java.util.Properties rules: "a=1\nb: 2" gives
			// a→1 and b→2, and lines that start with # or ! are comments.
			stored.load(new StringReader(text == null ? "" : text));
			// Keys already in the map are overwritten. Of two stores appended in turn, the second
			// one wins for any key they share.
			properties.putAll(stored);
		}
		catch (IOException e) {
			Logger.log(0, task, "Cannot read the text store: " + e.getMessage());
		}
		catch (MdException e) {
			Logger.log(0, task, "Cannot read the text store: " + e.getMessage());
		}
	}

	/** Writes the public and private text stores of the object (adding those it lacks) and saves it. */
	public static boolean setObjectProps(Task task, MdFactory factory, MdObjectStore store, String reposID, Root root,
			String publicText, String privateText) {
		// The public store is written first. updateMetadataAll runs only when both setText calls
		// succeed, and a store already created through addMetadata in the first call is not undone
		// if the second call throws.
		try {
			setText(task, factory, reposID, root, true, publicText);
			setText(task, factory, reposID, root, false, privateText);
			root.updateMetadataAll();
			return true;
		}
		catch (RemoteException e) {
			Logger.log(0, task, "Cannot set the properties of " + root.toString() + ": " + e.getMessage());
		}
		catch (MdException e) {
			Logger.log(0, task, "Cannot set the properties of " + root.toString() + ": " + e.getMessage());
		}
		return false;
	}

	private static void setText(Task task, MdFactory factory, String reposID, Root root, boolean isPublic, String text)
			throws RemoteException, MdException {
		TextStore textStore = findTextStore(root, isPublic ? PUBLIC_TEXT_STORE_NAME : PRIVATE_TEXT_STORE_NAME);
		// An existing store is overwritten even with null or empty text. A missing store is
		// created only for non-empty text, so clearing never creates a store, and it never removes
		// one.
		if (textStore != null) {
			textStore.setStoredText(text);
		}
		else if (text != null && text.length() > 0) {
			// Builds a TextStore element whose Objects child refers to the object by its metadata
			// type and id, which links the new store to that object. The text goes into an XML
			// attribute, so it must be escaped: "a=1\nb=\"x\"" becomes a=1&#10;b=&quot;x&quot;.
			String xml = "<TextStore Name=\"" + (isPublic ? PUBLIC_TEXT_STORE_NAME : PRIVATE_TEXT_STORE_NAME)
					+ "\" StoredText=\"" + escape(text) + "\"><Objects><" + root.getCMetadataType() + " ObjRef=\""
					+ root.getId() + "\"/></Objects></TextStore>";
			factory.getOMIUtil().addMetadata(xml, reposID, new StringHolder(), 0);
		}
	}

	/**
	 * & is replaced first, so the ampersands of the entities added later are not escaped a second
	 * time. Line breaks become character references because XML attribute-value normalisation
	 * would otherwise turn them into spaces.
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\n", "&#10;").replace("\r", "&#13;");
	}

	/**
	 * Linear search over the notes. The first TextStore whose name matches exactly, with case
	 * counted, is returned, and notes of other types are skipped.
	 */
	private static TextStore findTextStore(Root root, String name) throws RemoteException, MdException {
		Iterator notes = root.getNotes().iterator();
		while (notes.hasNext()) {
			Object note = notes.next();
			if (note instanceof TextStore && name.equals(((TextStore) note).getName())) {
				return (TextStore) note;
			}
		}
		return null;
	}

	/**
	 * Only RemoteException is caught here. A dispose failure is logged at level 1 and does not
	 * change what the calling method returns.
	 */
	private static void disposeFactory(Task task, MdFactory factory) {
		try {
			factory.dispose();
		}
		catch (RemoteException e) {
			Logger.log(1, task, "Cannot release the metadata factory: " + e.getMessage());
		}
	}
}
