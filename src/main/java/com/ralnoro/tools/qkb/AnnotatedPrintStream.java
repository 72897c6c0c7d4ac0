package com.ralnoro.tools.qkb;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Print stream that tags each line with the local host name, so logs gathered from several
 * machines can be told apart.
 */
public class AnnotatedPrintStream extends PrintStream
{
  //
  // CONSTRUCTOR
  //
  
  /**
   * Creates an annotated print stream.
   * 
   * @param basis the print stream this annotated print stream
   *   is to be based on
   */
  public AnnotatedPrintStream(PrintStream basis)
    {
      super(basis);
      
      try
      {
        // The host name is looked up once here; every later line reuses it.
        _hostname = (InetAddress.getLocalHost()).getHostName();
      }
      catch (UnknownHostException uhe)
      {
        // Lookup failure is not fatal; lines are tagged "[???]" instead.
        _hostname = "???";
      }
    }
  
  //
  // OVERRIDES PRINTSTREAM METHODS
  //
  
  /**
   * @see java.io.PrintStream#println()
   */
  public void println()
    {
      // Only println() and println(String) are prefixed; print, printf and other println overloads
      // pass through untagged.
      super.println(prefix(""));
    }
  
  /**
   * @see java.io.PrintStream#println(java.lang.String)
   */
  public void println(String str)
    {
      super.println(prefix(str));
    }
  
  //
  // PRIVATE HELPER METHODS
  //
  
  /**
   * Prefixes a string with this annotated print stream's information.
   * 
   * @param rest the string to be prefixed
   * 
   * @return a prefixed string
   */
  private String prefix(String rest)
    {
      return "[" + _hostname + "] " + rest;
    }
  
  //
  // MEMBER VARS
  //
  
  private String      _hostname;
}
