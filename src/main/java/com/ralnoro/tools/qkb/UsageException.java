/*
 * Exception carrying a message together with the command whose usage was violated.
 */
package com.ralnoro.tools.qkb;

public class UsageException extends Exception
{
  public UsageException(String msg, Command cmd)
    {
      super(msg);
      
      _cmd = cmd;
    }
  
  public Command getCommand()
    {
      return _cmd;
    }
  
  private Command     _cmd;
}
