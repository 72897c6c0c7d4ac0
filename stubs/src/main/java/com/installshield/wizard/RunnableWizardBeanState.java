package com.installshield.wizard;

/**
 * Stand-in for the wizard host (com.installshield): progress of an asynchronous action.
 */
public class RunnableWizardBeanState {
    private String statusDescription = "";
    private int percentComplete;

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    /** The runner offers no way to cancel. */
    public boolean isCanceled() {
        return false;
    }
}
