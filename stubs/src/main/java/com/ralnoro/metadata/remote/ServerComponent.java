package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a ServerComponent object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface ServerComponent extends SoftwareComponent {

	public AssociationList getUsedByComponents() throws RemoteException, MdException;

	public AssociationList getDataPackages() throws RemoteException, MdException;
}
