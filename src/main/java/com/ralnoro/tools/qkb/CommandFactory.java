/*
 * Holds the single shared registry of commands, created lazily on the first call to instance.
 * Commands are stored under the keyword they report at registration, so registering a second
 * command with the same keyword replaces the first. get returns null for a keyword that was never
 * registered.
 */
package com.ralnoro.tools.qkb;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class CommandFactory
{
  //
  // STATIC CONSTRUCTOR
  //
  
  public static CommandFactory instance()
    {
      if (_instance == null)
        _instance = new CommandFactory();
      
      return _instance;
    }
  
  //
  // PUBLIC METHODS
  //
  
  public Command get(String keyword)
    {
      return (Command) _cmds.get(keyword);
    }
  
  public Iterator<Command> iterator()
    {
      // Builds a snapshot sorted by keyword, so commands registered later do not appear in an
      // iterator already handed out; help relies on this order for its listing.
      TreeSet<Command>    sorted = new TreeSet<Command>(_commandComparator);
      
      Iterator    iter = _cmds.entrySet().iterator();
      
      while (iter.hasNext())
      {
        Map.Entry   entry = (Map.Entry) iter.next();
        
        sorted.add((Command) entry.getValue());
      }
        
      return sorted.iterator();
    }
  
  public void register(Command cmd)
    {
      _cmds.put(cmd.getKeyword(), cmd);
    }
  
  //
  // PRIVATE CONSTRUCTOR
  //
  
  private CommandFactory()
    {
    }
  
  //
  // PRIVATE STATIC COMMAND COMPARATOR
  //
  
  private static Comparator<Command>    _commandComparator =
    new Comparator<Command>()
      {
        public int compare(Command c1, Command c2)
          {
            return c1.getKeyword().compareTo(c2.getKeyword());
          }
      };
  
  //
  // PRIVATE STATIC MEMBER VARS
  //
  
  private static CommandFactory     _instance;
  
  //
  // INSTANCE MEMBERS
  //
  
  private HashMap     _cmds = new HashMap();
}
