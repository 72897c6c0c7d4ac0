package com.installshield.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Stand-in for the wizard host (com.installshield): the console of a console wizard, standard
 * output and standard input.
 */
public class TTYDisplay {
    private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    private final PrintStream out = System.out;
    private boolean atEnd;

    public void printLine(String line) {
        out.println(line);
    }

    public void printLine() {
        out.println();
    }

    /** Shows "caption [default]" and reads a line; an empty line or the end of input keeps the default. */
    public String prompt(String caption, String defaultValue) {
        out.print(caption + " [" + defaultValue + "] ");
        out.flush();
        String line = null;
        try {
            line = in.readLine();
        } catch (IOException e) {
            line = null;
        }
        out.println();
        if (line == null) {
            atEnd = true;
        }
        return line == null || line.isEmpty() ? defaultValue : line;
    }

    /** True once standard input has ended. */
    public boolean isAtEnd() {
        return atEnd;
    }
}
