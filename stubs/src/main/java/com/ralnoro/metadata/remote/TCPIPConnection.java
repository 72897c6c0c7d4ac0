package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's metadata client API: a TCPIPConnection object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface TCPIPConnection extends Connection {

	public String getCommunicationProtocol() throws RemoteException, MdException;

	public String getApplicationProtocol() throws RemoteException, MdException;

	public String getHostName() throws RemoteException, MdException;

	public int getPort() throws RemoteException, MdException;

	public String getService() throws RemoteException, MdException;
}
