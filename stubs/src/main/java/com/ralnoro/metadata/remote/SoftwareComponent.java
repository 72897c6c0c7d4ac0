package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a SoftwareComponent object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface SoftwareComponent extends DeployedComponent {

	public AssociationList getDeployedComponents() throws RemoteException, MdException;

	public String getClassIdentifier() throws RemoteException;
}
