package com.installshield.wizard.service;

/**
 * Stand-in for the wizard host (com.installshield): a string resolver method $NAME(args) that is
 * given the wizard services before its first use.
 */
public abstract class ServicesDependentStringResolverMethod {

    public abstract void initialize(WizardServices services);

    public abstract String getName();

    public abstract String invoke(String[] arguments);
}
