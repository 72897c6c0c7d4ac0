package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a Root object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface Root extends CMetadata {

	public String getFQID() throws RemoteException, MdException;

	public String getId() throws RemoteException, MdException;

	public String getName() throws RemoteException;

	public MdStore getObjectStore() throws RemoteException, MdException;

	public String getRepositoryID() throws RemoteException, MdException;

	public String getCMetadataType() throws RemoteException, MdException;

	public AssociationList getPropertySets() throws RemoteException, MdException;

	public AssociationList getNotes() throws RemoteException, MdException;

	public void updateMetadataAll() throws RemoteException, MdException;
}
