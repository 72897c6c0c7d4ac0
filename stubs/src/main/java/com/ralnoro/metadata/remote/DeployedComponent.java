package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a DeployedComponent object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface DeployedComponent extends Root {

	public AssociationList getSourceConnections() throws RemoteException, MdException;

	public AssociationList getDependsOnComponents() throws RemoteException, MdException;
}
