package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stores the local host name and address in the system properties
 * "localhost.name" and "localhost.IP".
 */
public class FindHostName extends WizardAction {

    public void execute( WizardBeanEvent evt ) {
        // Use the Java API to get the Hostname
        try{
            // Two separate lookups. If the second fails, only localhost.name is set. On failure a
            // console line is printed, not a log event.
            System.setProperty("localhost.name", InetAddress.getLocalHost().getHostName());
            System.setProperty("localhost.IP",InetAddress.getLocalHost().getHostAddress());
        }
        catch (UnknownHostException uhe){
                System.out.println("unknown host");
        }
    }
    
}
