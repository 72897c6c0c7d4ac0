package com.installshield.wizard;

/**
 * Stand-in for the wizard host (com.installshield): an action that reports its progress through a
 * state object. The stand-in runs it on the caller's thread.
 */
public class AsynchronousWizardAction extends WizardAction {
    private final RunnableWizardBeanState state = new RunnableWizardBeanState();

    public RunnableWizardBeanState getState() {
        return state;
    }
}
