package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a Login object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface Login extends Root {

	public String getUserID() throws RemoteException;

	public AuthenticationDomain getDomain() throws RemoteException, MdException;
}
