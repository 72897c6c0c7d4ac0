/*
 * Lists every registered command that is not hidden, with its keyword, usage and description,
 * taking them in keyword order from the shared factory. Preparation always succeeds and ignores
 * its arguments, and cleanup has nothing to do, so print can run a fresh instance directly; other
 * commands call it after rejecting their arguments.
 */
package com.ralnoro.tools.qkb.command;

import com.ralnoro.tools.qkb.Command;
import com.ralnoro.tools.qkb.CommandFactory;

import java.io.PrintStream;
import java.util.Iterator;

public class Help implements Command
{
  // 
  // IMPLEMENTATION OF COMMAND INTERFACE
  //
  
  /**
   * @see com.ralnoro.tools.qkb.Command#prepare(java.lang.String[], java.io.PrintStream)
   */
  public boolean prepare(String[] args, PrintStream log)
    {
      return true;
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#run(java.io.PrintStream)
   */
  public void run(PrintStream log)
    {
      log.println("Commands:");
      
      Iterator<Command>       iter = CommandFactory.instance().iterator();
      
      while (iter.hasNext())
      {
        Command   c = iter.next();
        
        if (! c.isHidden())
        {
          // The keyword is padded to 10 characters and the usage to 18, and longer values are not
          // cut. For pack the line is two spaces, "pack" plus six spaces, "[-o] <qkb> <zip>" plus
          // two spaces, then the description.
          log.println("  " + String.format("%-10s", c.getKeyword())
                         + String.format("%-18s", c.getUsage())
                         + c.getDescription());
        }
      }
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#cleanup()
   */
  public void cleanup()
    {
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#getKeyword()
   */
  public String getKeyword()
    {
      return "help";
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#getUsage()
   */
  public String getUsage()
    {
      return "";
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#getDescription()
   */
  public String getDescription()
    {
      return "Displays usage information.";
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#isHidden()
   */
  public boolean isHidden()
    {
      return false;
    }
  
  //
  // STATIC PUBLIC METHODS
  //
  
  public static void print(PrintStream log)
    {
      Help    help = new Help();
      help.run(log);
    }
}
