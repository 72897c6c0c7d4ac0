package com.ralnoro.tools.install;

import com.installshield.wizard.CommandLineBean;
import com.installshield.wizard.CommandLineOption;
import com.installshield.wizard.Wizard;

/**
 * Stores the first argument of the "sashome" option in the public static field sasHome for other
 * code to read. With no argument the field keeps its earlier value, which starts as an empty
 * string.
 */
public class SASHome extends CommandLineBean {

    public static String sasHome = "";

    public SASHome() {
    }

    public CommandLineOption getOption() {
        return new CommandLineOption("sashome");
    }

    public boolean execute(Wizard wizard, String[] parameters) {

        if (parameters.length >= 1) {
            sasHome = parameters[0];
        }

        return true;
    }

     public boolean getEarlyExecution() {
       return true;
     }

}
