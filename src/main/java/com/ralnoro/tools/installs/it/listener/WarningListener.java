/*
 * Single callback that passes one warning message to a listener.
 */
package com.ralnoro.tools.installs.it.listener;

public interface WarningListener extends InstallListener {
    public void warningAction(String message);
}
