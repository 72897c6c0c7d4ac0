/*
 * Allocates a dataset by running an allocation script, found under the install application's
 * location, as a child process, and reports success when it exits with zero. The constructor fixes
 * the script path once from the Controller. allocateDataset builds the arguments, starts the
 * process, logs all its output through logResult before waiting, and destroys the process in every
 * case. Start failures and interrupts are logged as warnings and give false.
 */
package com.ralnoro.tools.installs.it.zos;

import com.ralnoro.tools.installs.it.Controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class DynamicAllocate {

    /**
     * Standard log4j Logger mechanism
     */
    protected static Logger log = Logger.getLogger(DynamicAllocate.class.getName());
    
    private final static String ALLOC = "/zos/alloc.rexx";
    
    // Allocation keyword constants
    private final static String EMPTY = "";
    private final static String DATACLAS = "dataclas";
    private final static String MGMTCLAS = "mgmtclas";
    private final static String STORCLAS = "storclas";
    private final static String VOL = "vol";
    /**
     * Renders keyword and value, so "storclas" with "SC1" becomes "storclas(SC1)".
     */
    private final static String FORMAT = "%s(%s)";
    
    private String cmdAlloc;
    
    /**
     * Constructor takes the Controller
     * 
     * @param controller
     */
    public DynamicAllocate(Controller controller) {
        
        // Get controller data
        String runLocation = controller.getInstallAppLocation();
        
        // Setup command string
        setCmdAlloc(runLocation.concat(ALLOC));
    }

    /**
     * A null optional value becomes an empty string rather than being dropped, so the script
     * always gets five arguments in fixed order: dsn, storclas, mgmtclas, dataclas, vol.
     */
    public boolean allocateDataset(String dsn, String sc, String mc, String dc, String vol) {

        // Set return code
        boolean rc = false;
        
        // Format the optional values
        String storclas = null == sc ? EMPTY : String.format(FORMAT, STORCLAS, sc);
        String mgmtclas = null == mc ? EMPTY : String.format(FORMAT, MGMTCLAS, mc);
        String dataclas = null == dc ? EMPTY : String.format(FORMAT, DATACLAS, dc);
        String volser   = null == vol ? EMPTY : String.format(FORMAT, VOL, vol);
        
        // setup command string
        String[] cmdArray = {
            getCmdAlloc(), dsn, 
            storclas, mgmtclas, dataclas, volser
        };

        Process p = null;
        
        log.info("Executing command: " + arrayAsString(cmdArray));

        // setup process builder
        ProcessBuilder pb = new ProcessBuilder(cmdArray);
                
        // Merging stderr into stdout lets logResult drain a single stream, so unread error output
        // cannot fill a pipe and stall the child.
        pb.redirectErrorStream(true);
        
        try {
            p = pb.start();
            
            // Output is read to end of stream before waitFor, so the child never blocks writing
            // while this thread waits.
            logResult(p);
            
            p.waitFor();
            
            rc = (p.exitValue() == 0);

        }
        catch (IOException ioEx){
            logAllocFailure(dsn, ioEx);
        }
        catch (InterruptedException iEx){
            logAllocFailure(dsn, iEx);
        }
        finally {
            if (null != p) {
                // Runs even after a normal exit.
                p.destroy();
            }
        }
        
        return rc;
    }
    
    /**
     * Log the output from the process
     * 
     * @param p
     */
    private void logResult(Process p) throws IOException {
        
        BufferedReader output = new BufferedReader(new InputStreamReader(p.getInputStream()));
        
        log.info("<==================== START OF ALLOC OUTPUT ====================>");

        try {
            String line;
            
            while ((line = output.readLine()) != null) {
                log.info(line);
            }
        }
        finally {
            // Closing in finally releases the reader even when a read fails; that IOException
            // reaches allocateDataset, which logs it and returns false.
            output.close();
        }

        log.info("<===================== END OF ALLOC OUTPUT =====================>");

    }
    
    private void logAllocFailure(String dsn, Exception ex) {
        log.warn(String.format("Dataset allocation failed for '%s'",dsn), ex);
    }
    
    private String arrayAsString(String[] array) {
        StringBuffer result = new StringBuffer();
        for (String s : array) {
            // Every element gets a trailing space, so empty optional values show as extra spaces
            // in the log.
            result.append(s + " ");
        }
        return result.toString();
    }

    private void setCmdAlloc(String cmd) {
        cmdAlloc = cmd;
    }

    private String getCmdAlloc() {
        return cmdAlloc;
    }
}
