package com.installshield.wizard;

/**
 * Stand-in for the wizard host (com.installshield): the user interface of a wizard. Messages to the
 * user are printed on the console.
 */
public abstract class WizardUI {
    private final Wizard wizard;

    protected WizardUI(Wizard wizard) {
        this.wizard = wizard;
    }

    public Wizard getWizard() {
        return wizard;
    }

    /** Type 4 is an error. */
    public int displayUserMessage(String title, String message, int type) {
        System.out.println((type == 4 ? "ERROR " : "") + title + ": " + message);
        return 0;
    }
}
