package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a Identity object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface Identity extends Root {

	public String getDisplayName() throws RemoteException;

	public InternalLogin getInternalLoginInfo() throws RemoteException, MdException;

	public AssociationList getLogins() throws RemoteException, MdException;
}
