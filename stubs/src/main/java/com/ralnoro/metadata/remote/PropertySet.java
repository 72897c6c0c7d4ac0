package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a PropertySet object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface PropertySet extends Root {

	public AssociationList getSetProperties() throws RemoteException, MdException;
}
