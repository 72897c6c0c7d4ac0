package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a DatabaseSchema object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface DatabaseSchema extends DeployedDataPackage {

	public String getSchemaName() throws RemoteException, MdException;
}
