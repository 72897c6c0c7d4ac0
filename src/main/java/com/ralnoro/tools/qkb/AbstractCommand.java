/*
 * Dispatches to a subcommand chosen by the first argument and looked up by keyword in the shared
 * command factory. prepare picks the subcommand and passes it the remaining arguments; it falls
 * back to help when no argument is given or the keyword is unknown. run and cleanup forward to
 * that subcommand, so prepare must come first. Subclasses supply only the keyword, usage and
 * description.
 */
package com.ralnoro.tools.qkb;

import java.io.PrintStream;
import java.util.Arrays;

public abstract class AbstractCommand implements Command
{  
  //
  // IMPLEMENTS COMMAND INTERFACE
  //
  
  /**
   * @see com.ralnoro.tools.qkb.Command#prepare(java.lang.String[], java.io.PrintStream)
   */
  public boolean prepare(String[] args, PrintStream log)
    {
      String      cmdStr = ((args.length == 0) ? "help" : args[0]);
      
      _cmd = CommandFactory.instance().get(cmdStr);
      
      if (_cmd == null)
      {
        log.println("Unknown command: " + cmdStr);
        
        _cmd = CommandFactory.instance().get("help");
      }
      
      // The guard matters for an empty array, where copyOfRange(args, 1, 0) would throw; ["pack",
      // "kb", "kb.zip"] yields ["kb", "kb.zip"].
      String[]    newArgs = ((args.length <= 1)
                               ? new String[0]
                               : Arrays.copyOfRange(args, 1, args.length));
                                             
      return _cmd.prepare(newArgs, log);
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#run(java.io.PrintStream)
   */
  public void run(PrintStream log)
    {
      _cmd.run(log);
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#cleanup()
   */
  public void cleanup()
    {
      _cmd.cleanup();
      // Clearing the reference means a later run needs a fresh prepare.
      _cmd = null;
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#isHidden()
   */
  public boolean isHidden()
    {
      return false;
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#getKeyword()
   */
  public abstract String getKeyword();
  
  /**
   * @see com.ralnoro.tools.qkb.Command#getUsage()
   */
  public abstract String getUsage();
  
  /**
   * @see com.ralnoro.tools.qkb.Command#getDescription()
   */
  public abstract String getDescription();
  
  //
  // MEMBER VARS
  //

  private Command     _cmd = null;
}
