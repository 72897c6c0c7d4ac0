/*
 * Sends each message to the wrapped log4j logger at a level matching its kind (info for info, note
 * and success, then warn and error). When display is true, it also prints the message to standard
 * output with a prefix for every kind but info, followed by a blank line.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

import org.apache.log4j.Logger;

/**
 * Message handler that writes the SDMHotFix Tool's messages to the log and,
 * optionally, to the console.
 * 
 * 
 */
public class MessageHandler {

    private Logger log = null;

    /**
     * The logger must not be null, since every method writes to it whatever display is.
     */
    public MessageHandler(Logger log) {
        this.log = log;
    }

    public void info(String message, boolean display) {
        log.info(message);
        if (display) {
            System.out.println(message + "\n");
        }
    }

    public void note(String message, boolean display) {
        log.info(message);
        if (display) {
            System.out.println("---> NOTE: " + message + "\n");
        }
    }

    public void success(String message, boolean display) {
        log.info(message);
        if (display) {
            System.out.println("---> SUCCESS: " + message + "\n");
        }
    }

    public void warn(String message, boolean display) {
        log.warn(message);
        if (display) {
            System.out.println("---> WARNING: " + message + "\n");
        }
    }

    public void err(String message, boolean display) {
        log.error(message);
        if (display) {
            System.out.println("---> ERROR: " + message + "\n");
        }
    }

    /**
     * Only the log receives the exception and its stack trace; the console shows just the message.
     */
    public void err(String message, Exception e, boolean display) {
        log.error(message, e);
        if (display) {
            System.out.println("---> ERROR: " + message + "\n");
        }
    }
}
