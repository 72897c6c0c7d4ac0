package com.ralnoro.metadata;

import java.util.List;

/**
 * Stand-in for the vendor's older metadata client API, over the in-memory server of com.ralnoro.metadata.server: the objects at one end of an association.
 */
public interface AssociationList extends List {
}
