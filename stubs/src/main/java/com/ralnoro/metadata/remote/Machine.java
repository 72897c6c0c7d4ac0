package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a Machine object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface Machine extends Root {

	public AssociationList getDeployedComponents() throws RemoteException, MdException;

	public AssociationList getTrees() throws RemoteException, MdException;
}
