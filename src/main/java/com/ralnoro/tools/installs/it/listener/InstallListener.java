/*
 * Marker interface with no methods; every listener interface here extends it.
 */
package com.ralnoro.tools.installs.it.listener;

public interface InstallListener {}
