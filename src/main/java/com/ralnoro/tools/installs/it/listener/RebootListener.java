/*
 * Single callback reporting a reboot action together with its reason.
 */
package com.ralnoro.tools.installs.it.listener;

public interface RebootListener extends InstallListener {
	public void rebootAction(String reason);
}
