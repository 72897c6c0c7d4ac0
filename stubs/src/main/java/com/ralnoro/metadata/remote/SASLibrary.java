package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a SASLibrary object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface SASLibrary extends DeployedDataPackage {

	public Login getDefaultLogin() throws RemoteException, MdException;

	public SASClientConnection getLibraryConnection() throws RemoteException, MdException;

	public void setLibraryConnection(SASClientConnection connection) throws RemoteException, MdException;

	public AssociationList getProperties() throws RemoteException, MdException;

	public AssociationList getUsingPackages() throws RemoteException, MdException;
}
