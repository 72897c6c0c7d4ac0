/*
 * Packs a QKB directory into a ZIP archive. prepare takes an optional -o flag and exactly two
 * paths. It checks that the source is a readable directory holding every required QKB subdirectory
 * and that the destination may be written, then stores both. run walks the directory recursively
 * and writes each regular file as a ZIP entry whose name begins with "./". Pack-push mode only
 * suppresses the final location message.
 */
package com.ralnoro.tools.qkb.command;

import com.ralnoro.tools.qkb.Command;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Pack implements Command
{
  public boolean prepare(String[] args, PrintStream log)
    {
      if (args.length == 0)
      {
        log.println("ERROR: No parameters specified.");
        Help.print(log);
        
        return false;
      }
      
      int     i;
      
      // Only -o is accepted before the paths; any other argument starting with "-" ends
      // preparation and shows the help listing.
      for (i = 0; ((i < args.length) && (args[i].startsWith("-"))); i++)
      {
        if (args[i].equals("-o"))
          _overwrite = true;
        else
        {
          log.println("Invalid option: " + args[i]);
          Help.print(log);
          
          return false;
        }
      }
      
      int     argsLeft = (args.length - i);
      
      if (argsLeft < 2)
      {
        log.println("ERROR: Too few paramaters specified.");
        Help.print(log);
        
        return false;
      }
      else if (argsLeft > 2)
      {
        log.println("ERROR: Too many paramaters specified.");
        Help.print(log);
        
        return false;
      }
      
      String        qkb = args[i++];
      String        zip = args[i++];
      
      File          src = new File(qkb);
      
      if (! src.exists())
      {
        log.println("ERROR: Directory \"" + qkb + "\" does not exist.");
        
        return false;
      }
      else if ((! src.isDirectory()) || (! src.canRead()))
      {
        log.println("ERROR: Directory \"" + qkb + "\" cannot be read.");
        
        return false;
      }
      else if (! isQKBRoot(src))
      {
        log.println("ERROR: Directory \"" + qkb + "\" is not a QKB root.");
        
        return false;
      }
      
      File          dst = new File(zip);
      
      if ((! _overwrite) && (dst.exists()))
      {
        log.println("ERROR: Output file already exists.  Specify " +
                    "-o to overwrite.");
        
        return false;
      }
      else if ((_overwrite) && (dst.exists()) && (! dst.canWrite()))
      {
        log.println("ERROR: File \"" + zip + "\" cannot be written.");
        
        return false;
      }
      
      File        dstParent = dst.getParentFile();
      
      // A bare file name has no parent, so the working directory is checked instead.
      if (dstParent == null)
      {
        String      cwd = System.getProperty("user.dir");
        
        if (cwd == null)
          cwd = ".";
        
        dstParent = new File(cwd);
      }
      
      if (! dstParent.exists())
      {
        log.println("ERROR: Target directory does not exist.");
        
        return false;
      }
      
      if (! dstParent.canWrite())
      {
        log.println("ERROR: Target directory is not writable.");
        
        return false;
      }
      
      _src = src;
      _dst = dst;
      
      return true;
    }
  
  public void run(PrintStream log)
    {
      try
      {
        String          srcCanonicalPath = _src.getCanonicalPath();
        String          dstCanonicalPath = _dst.getCanonicalPath();
        
        log.println("Packing QKB at \"" + srcCanonicalPath + "\"...");
        
        // Opening the stream creates the file or truncates an existing one.
        FileOutputStream      fos = new FileOutputStream(dstCanonicalPath);
        ZipOutputStream       zos = new ZipOutputStream(fos);
        
        try
        {
          // The root "." prefixes every entry name, so a file vocab/en.voc inside the QKB becomes
          // the entry "./vocab/en.voc".
          addDirectory(zos, _src, ".", log);
        }
        finally
        {
          // Closing the ZIP stream writes the archive's central directory and closes the file
          // stream, and it does so even if adding a file failed.
          zos.close();
        }
        
        log.println("Done.");
        
        // The final location line is the only output that depends on pack-push mode.
        if (! _packpush)
          log.println("QKB has been written to: " + dstCanonicalPath);
      }
      catch (IOException ioe)
      {
        log.println("ERROR: " + ioe.getMessage());
      }
    }
  
  public void cleanup()
    {
      _src = null;
      _dst = null;
    }
  
  public String getKeyword()
    {
      return "pack";
    }
  
  public String getUsage()
    {
      return "[-o] <qkb> <zip>";
    }
  
  public String getDescription()
    {
      return "Packs a QKB into a ZIP file; -o to overwrite.";
    }
  
  public boolean isHidden()
    {
      return false;
    }
  
  //
  // PUBLIC METHODS
  //
  
  public void setOverwrite(boolean overwrite)
    {
      // Calling this before prepare has the same effect as -o, because prepare never sets the flag
      // back to false.
      _overwrite = overwrite;
    }
  
  /**
   * prepare never sets this flag, so only this setter changes it.
   */
  public void setPackPushMode(boolean packpush)
    {
      _packpush = packpush;
    }
  
  public String getSource()
    {
      try
      {
        return ((_src == null) ? null : _src.getCanonicalPath());
      }
      catch (IOException ioe)
      {
        return null;
      }
    }
  
  public String getDestination()
    {
      try
      {
        return ((_dst == null) ? null : _dst.getCanonicalPath());
      }
      catch (IOException ioe)
      {
        return null;
      }
    }
  
  //
  // PRIVATE HELPERS
  //
  
  private void addDirectory(ZipOutputStream zos, File dir, String relPath,
                            PrintStream log)
      throws IOException
    {
      // Directories get no entries of their own, so an empty directory leaves nothing in the
      // archive. For each subdirectory the method recurses, extending relPath with '/' and the
      // subdirectory's name.
      File              files[] = dir.listFiles();
      byte              buffer[] = new byte[1024];
      
      log.println("  Adding directory: " + dir.getName());
      
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory())
          addDirectory(zos, files[i], relPath + '/' + files[i].getName(), log);
        else
        {
          FileInputStream       fis = new FileInputStream(files[i]);
          
          try
          {
            zos.putNextEntry(new ZipEntry(relPath + '/' + files[i].getName()));
            
            int       length;
            
            while ((length = fis.read(buffer)) > 0)
              zos.write(buffer, 0, length);
            
            zos.closeEntry();
          }
          finally
          {
            // The input file is closed even when copying it into the archive fails.
            fis.close();
          }
        }
      }
    }
  
  /**
   * Requires all seven names in QKB_SUBDIRS to exist as directories under dir, and returns false
   * at the first one that is missing.
   */
  private boolean isQKBRoot(File dir)
    {
      for (String subdir : QKB_SUBDIRS)
      {
        File      test = new File(dir.getAbsolutePath() + File.separator +
                                    subdir);
        
        if ((! test.exists()) || (! test.isDirectory()))
          return false;
      }
      
      return true;
    }
    
  //
  // PRIVATE MEMBER VARS
  //
  
  private File              _src = null;
  private File              _dst = null;
  private boolean           _overwrite = false;
  private boolean           _packpush = false;
  
  private static final String   QKB_SUBDIRS[] = {
    "locale", "grammar", "vocab", "regexlib", "phonetx",
    "chopinfo", "scheme"
  };
}
