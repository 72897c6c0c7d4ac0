package com.ralnoro.tools.qkb;

import java.io.PrintStream;

/**
 * Lifecycle of a subcommand: prepare validates arguments, run is called only after prepare
 * returned true, and cleanup releases state afterwards.
 */
public interface Command
{
  /**
   * Prepares the command for execution.
   * 
   * @param args command line arguments
   * @param log print stream to write any log messages to
   * 
   * @return <code>true</code> if preparation went well, <code>false</code>
   *   otherwise
   */
  boolean prepare(String[] args, PrintStream log);
  
  /*
   * Executes the command.
   * 
   * @param log print stream to write any log messages to
   */
  void run(PrintStream log);
  
  /**
   * Clean up resources after execution.
   */
  void cleanup();
  
  /**
   * Returns the invocation keyword to invoke this command.
   * 
   * @return the invocation keyword to invoke this command
   */
  String getKeyword();
  
  /**
   * Returns the usage parameter text of this command.
   * 
   * @return the usage parameter text of this command
   */
  String getUsage();
  
  /**
   * Returns a short description of what the command does.
   * 
   * @return a short description of what the command does
   */
  String getDescription();
  
  /**
   * Determines whether the help command shall skip this command in its help
   * output or not.
   * 
   * @return true if the command is hidden, false otherwise
   */
  boolean isHidden();
}
