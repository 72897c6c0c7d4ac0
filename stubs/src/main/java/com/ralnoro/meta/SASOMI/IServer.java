package com.ralnoro.meta.SASOMI;

/**
 * Stand-in for the vendor's IOM server-control interface, over the in-memory metadata server of
 * com.ralnoro.metadata.server.
 */
public interface IServer {
}
