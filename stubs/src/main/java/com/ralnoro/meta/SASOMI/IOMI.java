package com.ralnoro.meta.SASOMI;

/**
 * Stand-in for the vendor's IOM metadata interface (IOMI): a connection to the in-memory metadata
 * server of com.ralnoro.metadata.server.
 */
public interface IOMI {
}
