package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: the client's entry point: connection, query helpers and object stores.
 */
public interface MdFactory {

	public MdOMRConnection getConnection() throws RemoteException, MdException;

	public MdOMIUtil getOMIUtil() throws RemoteException, MdException;

	public MdUtil getUtil() throws RemoteException, MdException;

	public void setDebug(boolean debug) throws RemoteException, MdException;

	public void setLoggingEnabled(boolean enabled) throws RemoteException, MdException;

	public void dispose() throws RemoteException;

	public MdObjectStore createObjectStore(Object parent, String name) throws RemoteException, MdException;
}
