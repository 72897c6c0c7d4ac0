package com.installshield.wizard;

/**
 * Stand-in for the wizard host (com.installshield): the name of a command-line option, given as
 * -name on the command line.
 */
public class CommandLineOption {
    private final String name;

    public CommandLineOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
