package com.ralnoro.metadata.remote;

/**
 * Stand-in for the vendor's metadata client API: a Person object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface Person extends Identity {
}
