package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a TextStore object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface TextStore extends Root {

	public String getStoredText() throws RemoteException, MdException;

	public void setStoredText(String text) throws RemoteException, MdException;
}
