package com.ralnoro.metadata.remote;

import java.util.List;

/**
 * Stand-in for the vendor's metadata client API: the objects at one end of an association. Adding
 * or removing changes the association in the in-memory server; Root.updateMetadataAll saves it.
 */
public interface AssociationList extends List {
}
