package com.installshield.wizard.service.exitcode;

/**
 * Stand-in for the wizard host (com.installshield): the exit code service ("exitCodeService"); the
 * wizard's process ends with this code.
 */
public interface ExitCodeService {

    void setExitCode(int code);
}
