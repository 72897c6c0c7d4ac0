package com.installshield.wizard.service.exitcode;

/**
 * Stand-in for the wizard host (com.installshield): keeps the exit code that the wizard's process
 * ends with (0 unless set).
 */
public class ExitCodeServiceImpl implements ExitCodeService {
    private int exitCode;

    public void setExitCode(int code) {
        exitCode = code;
    }

    public int getExitCode() {
        return exitCode;
    }
}
