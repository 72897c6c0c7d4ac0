package com.installshield.wizard.service.log;

/**
 * Stand-in for the wizard host (com.installshield): the log service ("logService").
 */
public interface LogService {

    /** Sends later log lines to this file. */
    void setLogOutput(String fileName);
}
