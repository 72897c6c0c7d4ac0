package com.ralnoro.tools.deploy.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * <p>
 *            <strong>Do not extend this class!</strong>
 * 
 *            SASRuntimeWrapper is a wrapper that forwards the public method
 *            calls to the java Runtime it holds.
 * 
 *            The exec(String ...) variants split the command into the 
 *            command and its arguments, honouring quoted sections, so that 
 *            commands and arguments containing spaces can be executed.
 * 
 *            Usage:
 * 
 *            To get an instance of this object, use the following API...
 * 
 *            SASRuntimeWrapper rt = SASRuntimeWrapper.getRuntime();
 * 
 *            To run an sas command, either with or without arguments...
 * 
 *            mySasProcess = rt.exec(sasCommand, envParams);
 *            
 */ 
@Deprecated
public class SASRuntimeWrapper 
{
    /**
     * <p>
     *            This is the single instance of the SASRuntimeWrapper that 
     *            is created when the class is loaded.
     */ 
    private static SASRuntimeWrapper currentRuntime =
                                                    new SASRuntimeWrapper();
    
    /**
     * Logger for this class.
     */
    protected static Logger log = Logger.getLogger(SASRuntimeWrapper.class.getName());
    
    /**
     * <p>
     *            Returns a reference to the current instance of this Runtime
     * 
     * @return     SASRuntimeWrapper containing the associated Runtime with 
     *             this environment.
     */ 
    public static SASRuntimeWrapper getRuntime() 
    {
        return currentRuntime;
    }
    
    /**
     * <p>
     *            This is the actual instance of the java Runtime object.  This
     *            will be instantiated in the SASRuntimeWrapper constructor
     */ 
    private Runtime javaRuntime = null;

    /**
     * <p>
     *            Private constructor that obtains the java Runtime; the 
     *            instance is available through the getRuntime method.
     */ 
    private SASRuntimeWrapper() 
    {
        // Runtime.getRuntime() returns the one Runtime of this virtual machine, so every wrapper
        // call acts on the JVM itself.
        javaRuntime = Runtime.getRuntime();
    }

    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param   status
     *            The status to exit the runtime.
     * 
     * @exception  SecurityException if a security manager exists and its 
     *             checkExit method doesn't allow exit with the specified 
     *             status.
     */ 
    public void exit(int status) 
    {
    	javaRuntime.exit(status);
    }

    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param     hook
     *            An initialized, but unstarted, thread object
     * 
     * @exception  IllegalArgumentException if the specified hook has already 
     *             been registered, or if it can be determined that the hook 
     *             is already running or has already been run
     * @exception  IllegalStateException if the virtual machine is already in 
     *             the process of shutting down
     * @exception  SecurityException if a security manager is present and it 
     *             denies RuntimePermission("shutdownHooks")
     *             
     */ 
    public void addShutdownHook(Thread hook) 
    {
    	javaRuntime.addShutdownHook(hook);
    }

    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param     hook
     *            the hook to remove
     * 
     * @return     true if the specified hook had previously been registered and
     *             was successfully de-registered.
     * 
     * @exception  IllegalStateException if the virtual machine is already in 
     *             the process of shutting down
     * @exception  SecurityException if a security manager is present and it
     *             denies RuntimePermission("shutdownHooks")
     *             
     */ 
    public boolean removeShutdownHook(Thread hook) 
    {
        return javaRuntime.removeShutdownHook(hook);
    }

    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param    status
     *            The status to halt the runtime.
     * 
     * @exception  SecurityException if a security manager exists and its 
     *             checkExit method doesn't allow exit with the specified 
     *             status.
     *             
     */ 
    public void halt(int status) 
    {
    	// Unlike exit, halt ends the virtual machine without running shutdown hooks.
    	javaRuntime.halt(status);
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param  value
     * 
     * @see  java.lang.Runtime#runFinalizersOnExit(boolean)
     * 
     * @deprecated  This method is inherently unsafe
     *              
     */ 
    @Deprecated
    public static void runFinalizersOnExit(boolean value) 
    {
    	// Java 17 no longer has Runtime.runFinalizersOnExit: nothing to do.
    }
    
    /**
     * <p>
     *            This will convert a command to a String array.  
     * 
     * @param     command
     * 
     * @return    A String array containing the command and arguments
     *              
     */
    public static String[] convertToCmdArray(String command)
    {
    	// A zero-length typed array lets toArray allocate a String[] of the list's size.
    	String[] ret = new String[0];
    	List<String> cmdList = convertToCmdList(command);
    	ret = cmdList.toArray(ret);
        
        return ret;
    } 
    
    /**
     * <p>
     *            This will convert a command to a list, with Strings as elements.  
     * 
     * @param     command
     * 
     * @return    A List containing the command and arguments
     *              
     */	
    public static List<String> convertToCmdList(String command){
    	// The command must also hold at least one non-blank character; otherwise the list stays
    	// empty and get(0) throws IndexOutOfBoundsException.
    	if (command == null) {
            throw new NullPointerException("The command specified is null!");
        }
       
    	ArrayList<String> cmdArrayList = new ArrayList<String>();
    	recurseBuildCmdArray(command, cmdArrayList);
  
    	
    	String cmd = cmdArrayList.get(0).replace("\"", "");
    	// Only a first element holding a path separator is rejoined; a bare command name is used
    	// as it stands.
    	if (cmd.contains(File.separator)) {
    		// The command path may contain unquoted spaces: join the leading 
    		// elements until they name an existing file.
    		File file = new File(cmd);
    		// The size check keeps two elements available for the merge below. If no prefix names
    		// a file, everything ends up merged into one element.
    		while(! file.isFile() && cmdArrayList.size() > 1) {
    			// Both removes take index 0: the first takes the head, and the former second
    			// element has then moved to the head. For example "/opt/my tools/run.sh -x" splits
    			// into [/opt/my, tools/run.sh, -x], and one merge gives [/opt/my tools/run.sh, -x]
    			// when that file exists. Merging rejoins with a single space, so a run of spaces
    			// in the path becomes one.
    			String newCmd = cmdArrayList.remove(0) + " " +  cmdArrayList.remove(0);
    			cmdArrayList.add(0, newCmd);
    			
    			file = new File(newCmd.replace("\"", ""));
    		}
    		
    		if (! file.isFile()) {
    			// A command file that is not found is only logged; the list is still returned, and
    			// the exec methods fall back when starting the process throws IOException.
    			log.info("SASRuntimeWrapper::convertToCmdList() could not find valid command file, " + file.getPath());
    		}
    	}
    	
        log.finer("SASRuntimeWrapper::convertToCmdList() returning: " + cmdArrayList.toString());
    	
    	return cmdArrayList;
    }
    
    /**
     * <p>
     *            This will recurse argument by argument and add the arguments 
     *            to the supplied list.  
     * 
     * @param     command
     * @param     cmdList  
     * 
     */
    private static void recurseBuildCmdArray(String command, List<String> cmdList) {
        // Blank-only input adds nothing; each call consumes one argument, so the recursion depth
        // grows with the number of arguments.
        command = command.trim();
        if (command.length() > 0) {
            int indexStart = 0;
            // Only a plain space separates arguments; a tab inside the command stays part of an
            // argument, although trim() drops leading and trailing tabs.
            int indexNextDelimiter = findSpaceForNextArgument(command);
            // No unquoted space is left, so the rest of the string is the last argument.
            if (indexNextDelimiter == -1) {
                // already the ending/last argument in the String -- add it to the array
            	command = command.replace("\"", "");
            	cmdList.add(command);
            }
            else {
                // Double quotes are stripped but single quotes are kept, so '-a "x y"' gives [-a,
                // x y] while "-a 'x y'" gives [-a, 'x y'].
                String arg = command.substring(indexStart, indexNextDelimiter);
                arg = arg.replace("\"", "");
                cmdList.add(arg);
                
                // Skip the delimiter itself; any further spaces are removed by the trim() in the
                // next call.
                command = command.substring(indexNextDelimiter + 1);

                recurseBuildCmdArray(command, cmdList);
            } // end if-else
        }
    } // end recurseBuildCmdArray method
    
    /**
     * <p>
     *            Returns the index of the space that ends the first argument, 
     *            skipping quoted sections, or -1 if there is none.  
     * 
     * @param     command string
     *            
     * 
     */
    private static int findSpaceForNextArgument(String command) {
        int ret = -1;
        
        if (command != null) {
            char c;
            for (int i = 0; i < command.length(); i++) {
                c = command.charAt(i);
                int endQuote = -1;
                switch (c) {
                
               
                    case ' ':
                        ret = i; 
                        break;
                    case '"':
                        // look for the next "
                        endQuote = command.indexOf('"', i + 1);
                        // An unmatched quote aborts the whole split; exec(String) does not catch
                        // this, so the fallback to the unsplit command is not tried.
                        if (endQuote == -1) {
                            // missing the end quote -- so this command is mistyped
                            throw new IllegalArgumentException("This portion of the command is missing an end quote: " + command);
                        }
                        else {
                            // skip past the quoted section
                            i = endQuote;
                        }
                        break;
                   
                    case '\'':
                        // look for the next ' 
                        endQuote = command.indexOf('\'', i + 1);
                        if (endQuote == -1) {
                            // missing the end quote -- so this command is mistyped
                            throw new IllegalArgumentException("This portion of the command is missing an end quote: " + command);
                        }
                        else {
                            // skip past the quoted section
                            i = endQuote;
                        }
                        break;
                   
                    default:
                        // don't do anything in default case
                } // end switch
                
                // The break at the space only leaves the switch; this check is what ends the loop
                // at the first unquoted space.
                if (ret != -1) {
                    break;
                }
            } // end for loop
        } // end if statement
        
        return ret;
    }
    
    /**
     * <p>
     *            This will wrap the original exec method for the sas command.  
     *            The command is first split into the command and its 
     *            arguments and executed that way.  If that fails, the 
     *            command is passed to the original exec method as is.
     * 
     * @param     command
     *            
     * @return     The Process instance associated with the exec call
     * 
     * @exception  IOException if there is an issue with the exec  
     * @exception  NullPointerException if the command is null
     * @exception  IllegalArgumentException if there is a quote started 
     *             but not ended
     *
     */
    public Process exec(String command) throws IOException 
    {
        Process ret = null;
        try {
        	// Splitting here keeps a quoted argument that contains spaces in one piece.
        	ret = javaRuntime.exec(convertToCmdArray(command));
        }
        catch (IOException ioe) {
        	// Runtime.exec(String) splits on whitespace only, so quoted sections lose their
        	// grouping here. If this call also fails, its IOException is the one thrown.
        	ret = javaRuntime.exec(command);
        }
               
        return ret;
    }
    
    /**
     * <p>
     *            Runs the command and waits for it to finish.  If out is not 
     *            null, the combined output of the process is copied to it.
     * 
     * @return     The exit value of the process, or -1 if interrupted
     */
    public int waitForExec(String command, final PrintStream out) throws IOException
    {
        int ret = 0;
        
    	
        // The parse runs before any process starts, so a null command, a blank command or an
        // unmatched quote throws here.
        final List<String> cmdList = convertToCmdList(command);
        log.finer("SASRuntimeWrapper::waitForExec() calling ProcessBuilder with: " + cmdList.toString());
        
        if (out != null) {
            // The command list is echoed to out as well as logged, so the caller sees what was
            // run.
            out.println("SASRuntimeWrapper::waitForExec() calling ProcessBuilder with: " + cmdList.toString());
        }
        
        try {
            ProcessBuilder pb = new ProcessBuilder(cmdList);
            // Standard error is merged into standard output, so a single reader sees all the
            // output in the order the process wrote it.
            pb.redirectErrorStream(true);
            if (out == null) {
                pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            }
            final Process p = pb.start();

            if (out != null) {
                
                // The output is read on its own thread so that waitFor below can block while the
                // output is still being copied.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable(){public void run(){
                    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line = null;
                    try {
                        while ((line = input.readLine()) != null) {
                           out.println(line);
                        }
                        // The reader is closed only when the stream ends normally.
                        input.close();
                    } catch(Exception e) {
                        // A read failure cannot be thrown from the worker thread, so its message
                        // is written to out instead.
                        out.println(e.getMessage());
                    }
                }});
                executor.shutdown();
            } 
         
            // This is the process's own exit code, which the caller gets back unchanged.
            ret = p.waitFor();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            // -1 reports the interrupt, so a process that itself exits with -1 cannot be told
            // apart from it.
            ret = -1;
        }

    	return ret;
    }

    /**
     * <p>
     *            This will wrap the original exec method for the sas command.  
     *            The command is first split into the command and its 
     *            arguments and executed that way.  If that fails, the 
     *            command is passed to the original exec method as is.
     * @param     command
     *            
     * @param     envp  
     * 
     * @see  java.lang.Runtime#exec(String, String[])
     * 
     * @return     The Process instance associated with the exec call
     * 
     * @exception  IOException if there is an issue with the exec  
     * @exception  NullPointerException if the command is null
     * @exception  IllegalArgumentException if there is a quote started 
     *             but not ended
     * 
     */ 
    public Process exec(String command, String[] envp) 
                                            throws IOException 
    {
        Process ret = null;
        try {
        	// Same split-then-fallback order as exec(String); envp is passed unchanged to both
        	// attempts.
        	ret = javaRuntime.exec(convertToCmdArray(command), envp);
        }
        catch (IOException ioe) {
        	ret = javaRuntime.exec(command, envp);
        }
               
        return ret;
    }
    
    /**
     * <p>
     *            This will wrap the original exec method for the sas command.  
     *            The command is first split into the command and its 
     *            arguments and executed that way.  If that fails, the 
     *            command is passed to the original exec method as is.
     * @param     command
     *            
     * @param     envp
     *            
     * @param     dir
     *            
     * @see  java.lang.Runtime#exec(String, String[], File)
     * 
     * @return     The Process instance associated with the exec call
     * 
     * @exception  IOException if there is an issue with the exec  
     * @exception  NullPointerException if the command is null
     * @exception  IllegalArgumentException if there is a quote started 
     *             but not ended
     * 
     */ 
    public Process exec(String command, String[] envp, File dir) 
                                            throws IOException 
    {
        Process ret = null;
        try {
        	// Same split-then-fallback order as exec(String); envp and dir are passed unchanged to
        	// both attempts.
        	ret = javaRuntime.exec(convertToCmdArray(command), envp, dir);
        }
        catch (IOException ioe) {
        	ret = javaRuntime.exec(command, envp, dir);
        }
               
        return ret;
    }
    
    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param     cmdarray  
     * 
     * @see  java.lang.Runtime#exec(String[])
     * 
     * @return     The Process instance associated with the exec call
     * 
     * @exception  IOException if there is an issue with the exec  
     * @exception  NullPointerException if the command is null
     * 
     */ 
    public Process exec(String[] cmdarray) throws IOException 
    {
        return javaRuntime.exec(cmdarray);
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param     cmdarray
     * 
     * @param     envp  
     * 
     * @see  java.lang.Runtime#exec(String[], String[])
     * 
     * @return     The Process instance associated with the exec call
     * 
     * @exception  IOException if there is an issue with the exec  
     * @exception  NullPointerException if the command is null
     * 
     */ 
    public Process exec(String[] cmdarray, String[] envp) 
                                            throws IOException 
    {
        return javaRuntime.exec(cmdarray, envp);
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param  cmdarray
     *              
     * @param  envp
     *              
     * @param  dir
     *              
     * @see  java.lang.Runtime#exec(String[], String[], File)
     * 
     * @return     The Process instance associated with the exec call
     * 
     * @exception  IOException if there is an issue with the exec  
     * @exception  NullPointerException if the command is null
     * 
     */ 
    public Process exec(String[] cmdarray, String[] envp, File dir) 
                                            throws IOException 
    {
        return javaRuntime.exec(cmdarray, envp, dir); 
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @return     The number of processors available to the virtual machine
     *              
     */ 
    public int availableProcessors() 
    {
        return javaRuntime.availableProcessors();
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @return     The amount of free memory in the Java Virtual Machine.
     * 
     */ 
    public long freeMemory() 
    {
        return javaRuntime.freeMemory();
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @return     The total amount of memory in the Java virtual machine.
     * 
     */ 
    public long totalMemory() 
    {
        return javaRuntime.totalMemory();
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @return     The maximum amount of memory that the Java virtual machine 
     *             will attempt to use.
     * 
     */ 
    public long maxMemory() 
    { 
        return javaRuntime.maxMemory();
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     */ 
    public void gc() 
    {
    	javaRuntime.gc();
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     */ 
    public void runFinalization() 
    {
    	javaRuntime.runFinalization();
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param     on
     *             true to enable instruction tracing; false to disable this 
     *             feature. The virtual-machine
     *             implementation is free to ignore this call.
     * 
     */ 
    public void traceInstructions(boolean on) 
    {
    	// Java 17 no longer has Runtime.traceInstructions; the VM was free to ignore it.
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param     on
     *             true to enable method tracing; false to disable this feature.
     *             The virtual-machine implementation is free to ignore this 
     *             call.
     * 
     */ 
    public void traceMethodCalls(boolean on) 
    {
    	// Java 17 no longer has Runtime.traceMethodCalls; the VM was free to ignore it.
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param     filename
     *             The file to load.
     * 
     */ 
    public void load(String filename) 
    {
    	javaRuntime.load(filename);
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @param     libname
     *             The name of the library to load.
     * 
     */ 
    public void loadLibrary(String libname) 
    {
    	javaRuntime.loadLibrary(libname);
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @see  java.lang.Runtime#getLocalizedInputStream(InputStream)
     * 
     * @param     in
     *            The InputStream to localize.
     * 
     * @return    The localized InputStream.
     * 
     * @deprecated  The preferred way to translate a byte stream in the local 
     *              encoding into a character stream in Unicode is via the 
     *              InputStreamReader and BufferedReader classes
     * 
     */ 
    @Deprecated
    public InputStream getLocalizedInputStream(InputStream in) 
    {
    	return in; // Runtime.getLocalizedInputStream returned its argument; Java 17 no longer has it
    }


    /**
     * <p>
     *            This will be executed as is.
     * 
     * @see  java.lang.Runtime#getLocalizedOutputStream(OutputStream)
     * 
     * @param     out
     *            The OutputStream to localize.
     * 
     * @return    The localized OutputStream.
     * 
     * @deprecated  The preferred way to translate a Unicode character stream 
     *              into a byte stream in the local encoding is via the 
     *              OutputStreamWriter and BufferedWriter classes
     * 
     */ 
    @Deprecated
    public OutputStream getLocalizedOutputStream(OutputStream out) 
    {
    	return out; // Runtime.getLocalizedOutputStream returned its argument; Java 17 no longer has it
    }
}
