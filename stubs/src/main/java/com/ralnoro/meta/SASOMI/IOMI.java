package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.omg.CORBA.StringHolder;

/**
 * Stand-in for the vendor's IOM metadata interface (IOMI): a connection to the in-memory metadata
 * server of com.ralnoro.metadata.server. In the REPOS namespace the requests name repositories
 * ({@code <RepositoryBase ID="A0000001.xxxxxxxx" Path=".."/>}); otherwise metadata objects.
 */
public interface IOMI {

	public int UpdateMetadata(String xml, StringHolder outXML, String ns, int flags, String options) throws GenericError;

	public int DeleteMetadata(String xml, StringHolder outXML, String ns, int flags, String options) throws GenericError;
}
