/*
 * Callbacks reporting how an installation ended: failed with a reason, cancelled, or completed.
 */
package com.ralnoro.tools.installs.it.listener;

public interface InstallationCompletionListener extends InstallListener {

    public void installationFailure(String reason);

    public void installationCancelled();
    
    public void installationComplete();
}
