package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a SASClientConnection object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface SASClientConnection extends Connection {

	public int getPort() throws RemoteException, MdException;

	public String getRemoteAddress() throws RemoteException, MdException;

	public AssociationList getLibraries() throws RemoteException, MdException;
}
