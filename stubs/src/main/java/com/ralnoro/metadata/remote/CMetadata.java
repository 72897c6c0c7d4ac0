package com.ralnoro.metadata.remote;

/**
 * Stand-in for the vendor's metadata client API: the common type of every metadata object of the
 * in-memory server (com.ralnoro.metadata.server).
 */
public interface CMetadata {
}
