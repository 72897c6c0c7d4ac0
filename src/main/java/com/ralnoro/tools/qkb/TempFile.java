package com.ralnoro.tools.qkb;

import java.io.File;
import java.io.IOException;

/**
 * Names a temporary file that is removed when the JVM exits.
 */
public class TempFile
{
  //
  // CONSTRUCTOR
  //
  
  public TempFile(String prefix, boolean create) throws IOException
    {
      // The nanosecond timestamp is used as the suffix, making names harder to collide across
      // rapid calls.
      _file = File.createTempFile(prefix, Long.toString(System.nanoTime()));
      _file.deleteOnExit();
      
      // With create false only a unique name is reserved; the file itself is deleted right away.
      if (! create)
        _file.delete();
    }
  
  //
  // PUBLIC METHODS
  //
  
  public String getPath()
    {
      try
      {
        return _file.getCanonicalPath();
      }
      catch (IOException ioe)
      {
        // the path cannot be resolved; report no path
      }
      
      return null;
    }
  
  //
  // PRIVATE MEMBER VARS
  //
  
  private File        _file;
}
