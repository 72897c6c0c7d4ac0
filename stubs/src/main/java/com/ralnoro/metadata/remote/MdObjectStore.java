package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: an object store made by MdFactory.createObjectStore.
 */
public interface MdObjectStore extends MdStore {

	public void dispose() throws RemoteException;

	/** Saves the changes of the objects read through this store. */
	public void updatedMetadataAll() throws RemoteException, MdException;
}
