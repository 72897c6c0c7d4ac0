package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a Property object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface Property extends Root {

	public String getDefaultValue() throws RemoteException, MdException;

	public String getPropertyName() throws RemoteException;
}
