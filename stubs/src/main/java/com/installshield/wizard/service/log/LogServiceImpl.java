package com.installshield.wizard.service.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Stand-in for the wizard host (com.installshield): writes log events, one line each
 * ("type: source: message"), to standard error or, after setLogOutput, appended to a file.
 */
public class LogServiceImpl implements LogService {
    private PrintStream out = System.err;

    public void setLogOutput(String fileName) {
        try {
            out = new PrintStream(new FileOutputStream(fileName, true), true);
        } catch (IOException e) {
            log(this, "err", "cannot write log to " + fileName + ": " + e.getMessage());
        }
    }

    public void log(Object source, String type, Object message) {
        String name = source == null ? "" : source.getClass().getName();
        out.println(type + ": " + name + ": " + message);
    }
}
