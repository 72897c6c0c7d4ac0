package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a LogicalServer object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface LogicalServer extends SoftwareComponent {

	public AssociationList getUsingComponents() throws RemoteException, MdException;

	public AssociationList getUsedByComponents() throws RemoteException, MdException;
}
