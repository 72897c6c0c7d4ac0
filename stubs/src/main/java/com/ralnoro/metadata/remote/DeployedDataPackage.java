package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a DeployedDataPackage object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface DeployedDataPackage extends Root {

	public AssociationList getDeployedComponents() throws RemoteException, MdException;

	public void setDeployedComponents(AssociationList components) throws RemoteException, MdException;
}
