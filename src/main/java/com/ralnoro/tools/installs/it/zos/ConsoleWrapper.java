package com.ralnoro.tools.installs.it.zos;

import java.lang.reflect.Method;
import java.util.Scanner;

/* -------------------------------------------------------
 * Simple console handler to read passwords from the
 * console attached to the running JVM.
 * 
 * Includes one class that uses the builtin System.console(),
 * reached by reflection, and one that simply reads stdin.
 */
public class ConsoleWrapper
{
    /**
     * Mirrors the part of the builtin Console
     * interface which we care about.
     */
    interface myConsole
    {
        char[] readPassword(String fmt, Object... args);
        boolean ok();
    }

    // Member to hold our console.
    private myConsole cons = null;

    /**
     * Init the console, whatever version it is.
     */
    public ConsoleWrapper()
    {
        String javaVersion = System.getProperty("java.version");
        if( javaVersion.indexOf("1.5.") != -1 )
        {
            cons = new Console2();
        }
        else // console1 should always suffice
        {
            cons = new Console1();
        }
        if( !cons.ok() ){
            System.out.println("No console available.");
            cons = null;
        }
    }
    /**
     * Read a password from the attached console,
     * showing the given prompt.
     */
    public char[] readPassword(String prompt){
        return cons.readPassword(prompt);
    }
    /**
     * we have or don't have a functional console.
     */
    public boolean ok(){
        return (cons != null);
    }

    /**
     *  Uses the builtin Console class under the hood.
     *  
     */
    class Console1 implements myConsole
    {
        Method readPasswordMethod;
        Object console;
        boolean consoleGood = false;
        public Console1()
        {
            try{
                // The name of the console class
                Class<?> systemClass = System.class;
                // This sets up the command
                // c = System.console()
                Method consoleMethod = systemClass.getMethod("console");
                // The result of running our method is returned
                // into c.
                console = consoleMethod.invoke(null);
                if( null == console ){
                    System.err.println("Unable to obtain Console instance");
                    return;
                }
                // Set up the command
                // reader = c.readPassword
                Class<?> consoleClass = console.getClass();
                // Seems it's necessary to define an explicit
                // Object[] type to handle varargs invoking...
                readPasswordMethod = consoleClass.getMethod("readPassword",
                    new Class[]{String.class, Object[].class});
            }
            catch(Exception e){
                System.err.println("Exception occurred setting up console: " +
                    e.getClass().getName());
                String msg = e.getMessage();
                if( null != msg && msg.length()>0 ){
                    System.err.println("   " + msg + "\n");
                }
                return;
            }
            consoleGood = true;
        }
        /**
         * Run the password-reading command.
         * The varargs "..." mechanism is just sugar which
         * the compiler translates to Object[]; at runtime we see
         * the generated method, so the var-args are passed
         * explicitly wrapped in an Object[].
         */
        @Override
        public char[] readPassword(String fmt, Object... args){
            char[]  retval = null;
            try{
                retval = (char[])readPasswordMethod.invoke(console,
                fmt, new Object[] { args });
            }
            catch(Exception e){
                System.err.println("Exception occurred reading password: " +
                    e.getClass().getName());
                String msg = e.getMessage();
                if( null != msg && msg.length()>0 ){
                    System.err.println("   " + msg + "\n");
                }
            }
            return retval;
        }
        @Override
        public boolean ok(){
            return consoleGood;
        }
    }

    /**
     *  This class is used to read passwords from
     *  the input.  No magic masking here...
     *  Used when running on a 1.5 JVM.
     *  Simply reads a line from stdin.
     *  
     */
    class Console2 implements myConsole
    {

        Scanner in = null;
        public Console2()
        {
            in = new Scanner(System.in);
        }
        // similar interface to what the builtin system console has
        @Override
        public char[] readPassword(String fmt, Object... args){
            System.out.printf(fmt, args);
            return in.nextLine().toCharArray();
        }
        @Override
        public boolean ok(){
            return true; // absence of a console checked elsewhere.
        }
    }


}
