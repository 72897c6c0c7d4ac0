package com.ralnoro.metadata.remote;

/**
 * Stand-in for the vendor's metadata client API: a AuthenticationDomain object of the in-memory server
 * (com.ralnoro.metadata.server), presented through this interface by its type.
 */
public interface AuthenticationDomain extends Root {
}
