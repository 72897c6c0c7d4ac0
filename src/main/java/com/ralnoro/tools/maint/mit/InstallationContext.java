package com.ralnoro.tools.maint.mit;

import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.maint.mit.listener.InstallationProgressListener;
import com.ralnoro.tools.maint.mit.listener.InstallationSetupListener;
import com.ralnoro.tools.maint.mit.listener.RollbackProgressListener;

import java.util.List;
import java.util.Vector;

/**
 * Holds installation process and GUI panels. This class holds instances of {@link MITController} and
 * implementations of {@link InstallationProgressListener}, {@link InstallationSetupListener},
 * {@link RollbackProgressListener}, and {@link InstallationCompletionListener}.
 */
public class InstallationContext {

    protected MITController _controller;

    private List<InstallationCompletionListener> _installationCompletionListeners = new Vector<InstallationCompletionListener>();

    private List<InstallationProgressListener> _installationProgressListeners = new Vector<InstallationProgressListener>();

    private List<RollbackProgressListener> _rollbackProgressListeners = new Vector<RollbackProgressListener>();

    private List<InstallationSetupListener> _installationSetupListeners = new Vector<InstallationSetupListener>();

    public InstallationContext() {
    };

    public InstallationContext(MITController controller) {
        this();
        _controller = controller;
    }

    public MITController getController() {
        return _controller;
    }

    public void setController(MITController controller) {
        _controller = controller;
    }

    /**
     * This returns the live list rather than a copy, so callers can change the registered
     * listeners directly.
     */
    public List<InstallationProgressListener> getInstallationProgressListeners() {
        return _installationProgressListeners;
    }

    /**
     * The supplied list replaces the current one, and any listeners registered earlier are
     * dropped.
     */
    public void setInstallationProgressListeners(List<InstallationProgressListener> installationProgressListeners) {
        _installationProgressListeners = installationProgressListeners;
    }

    public List<InstallationSetupListener> getInstallationSetupListeners() {
        return _installationSetupListeners;
    }

    public void setInstallationSetupListeners(List<InstallationSetupListener> installationSetupListeners) {
        _installationSetupListeners = installationSetupListeners;
    }

    /**
     * Rollback listener access is protected, so outside classes register only through the add and
     * remove methods.
     */
    protected List<RollbackProgressListener> getRollbackProgressListeners() {
        return _rollbackProgressListeners;
    }

    protected void setRollbackProgressListeners(List<RollbackProgressListener> rollbackProgressListeners) {
        _rollbackProgressListeners = rollbackProgressListeners;
    }

    public List<InstallationCompletionListener> getInstallationCompletionListeners() {
        return _installationCompletionListeners;
    }

    /**
     * Adds listener to the list of <code>addProgressListener</code> listeners.
     *
     * @param nPanel
     *            implementation of {@link InstallationProgressListener} that responds to progress updates for the
     *            installation process.
     */
    public void addProgressListener(InstallationProgressListener nPanel) {
        getInstallationProgressListeners().add(nPanel);
    }

    /**
     * Removes listener to the list of <code>addProgressListener</code> listeners.
     *
     * @param nPanel
     *            implementation of {@link InstallationProgressListener} that responds to progress updates for the
     *            installation process.
     */
    public void removeProgressListener(InstallationProgressListener nPanel) {
        // remove uses equals and removes only the first matching entry. When a listener was added
        // twice, one registration stays.
        getInstallationProgressListeners().remove(nPanel);
    }

    /**
     * Adds listener to the list of <code>RollbackProgressListeners</code> listeners.
     *
     * @param nPanel
     *            implementation of {@link RollbackProgressListener} that responds to progress updates for the
     *            installation rollback process.
     */
    public void addRollbackProgressListener(RollbackProgressListener nPanel) {
        getRollbackProgressListeners().add(nPanel);
    }

    /**
     * Removes listener to the list of <code>RollbackProgressListeners</code> listeners.
     *
     * @param nPanel
     *            the class that responds to progress updates for the installation rollback process.
     */
    public void removeRollbackProgressListener(RollbackProgressListener nPanel) {
        getRollbackProgressListeners().remove(nPanel);
    }

    /**
     * Adds listener to the list of <code>setupListeners</code> listeners.
     *
     * @param nPanel
     *            implementation of {@link InstallationSetupListener} that responds to the installation pre-process
     *            stage.
     */
    public void addSetupListener(InstallationSetupListener nPanel) {
        getInstallationSetupListeners().add(nPanel);
    }

    /**
     * Removes listener to the list of <code>setupListeners</code> listeners.
     *
     * @param nPanel
     *            implementation of {@link InstallationSetupListener} that responds to the installation pre-process
     *            stage.
     */
    public void removeSetupListener(InstallationSetupListener nPanel) {
        getInstallationSetupListeners().remove(nPanel);
    }

    /**
     * Adds listener to the list of <code>completionListeners</code> listeners.
     *
     * @param nPanel
     *            implementation of {@link InstallationCompletionListener} that responds to installation completion
     *            event.
     */
    public void addCompletionListener(InstallationCompletionListener nPanel) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        getInstallationCompletionListeners().add(nPanel);
    }

    /**
     * Removes listener to the list of <code>completionListeners</code> listeners.
     *
     * @param nPanel
     *            implementation of {@link InstallationCompletionListener} that responds to installation completion
     *            event.
     */
    public void removeCompletionListener(InstallationCompletionListener nPanel) {
        getInstallationCompletionListeners().remove(nPanel);
    }
}
