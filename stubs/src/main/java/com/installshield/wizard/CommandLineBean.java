package com.installshield.wizard;

/**
 * Stand-in for the wizard host (com.installshield): a startup bean that the wizard runs when its
 * option is on the command line, with the parameters that follow the option.
 */
public abstract class CommandLineBean extends WizardBean {

    public abstract CommandLineOption getOption();

    public abstract boolean execute(Wizard wizard, String[] parameters);

    public boolean getEarlyExecution() {
        return false;
    }
}
