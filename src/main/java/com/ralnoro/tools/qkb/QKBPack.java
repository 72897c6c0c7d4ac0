/*
 * Program entry point. Its static initializer registers help, indexfile and pack in the shared
 * factory when the class is initialized, which happens before main runs, and main passes the whole
 * command line to the inherited dispatcher. The qkbpack keyword itself is never registered.
 */
package com.ralnoro.tools.qkb;

import com.ralnoro.tools.qkb.command.Help;
import com.ralnoro.tools.qkb.command.IndexFile;
import com.ralnoro.tools.qkb.command.Pack;

public class QKBPack extends AbstractCommand
{
  //
  // STATIC CONTRUCTOR
  //
  
  static
    {
      CommandFactory.instance().register(new Help());
      CommandFactory.instance().register(new IndexFile());
      CommandFactory.instance().register(new Pack());
    }
  
  //
  // IMPLEMENTS COMMAND METHODS
  //
  
  /**
   * @see com.ralnoro.tools.qkb.Command#getKeyword()
   */
  public String getKeyword()
    {
      return "qkbpack";
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#getUsage()
   */
  public String getUsage()
    {
      return "<qkbdir> <zipfile>";
    }
  
  /**
   * @see com.ralnoro.tools.qkb.Command#getDescription()
   */
  public String getDescription()
    {
      return "Packs a QKB into an archive.";
    }
  
  //
  // MAIN() IMPLEMENTATION
  //
  public static void main(String[] args)
    {
      QKBPack     pack = new QKBPack();
      
      try
      {
        // The subcommand runs only if its preparation succeeded, while cleanup happens in every
        // case.
        if (pack.prepare(args, System.out))
          pack.run(System.out);
      }
      finally
      {
        pack.cleanup();
      }
    }
}
