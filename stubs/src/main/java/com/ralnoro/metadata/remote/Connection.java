package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a Connection object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface Connection extends Root {

	public AuthenticationDomain getDomain() throws RemoteException, MdException;

	public AssociationList getProperties() throws RemoteException, MdException;
}
