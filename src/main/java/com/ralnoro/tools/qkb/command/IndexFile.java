/*
 * Builds an XML index of a QKB, taken from either a directory or a ZIP archive, and writes it to a
 * file. prepare parses leading flags and exactly two paths, validates the source and destination,
 * and stores them; run depends on those stored paths. run turns each QKB file listed in the
 * *.loc.qkb and *.loc.bfd files into a model object and adds optional dfx.meta metadata. It hands
 * both to the index, whose XML is written out. For an archive, the needed entries are first
 * extracted into a fresh temporary directory, which then serves as both the locale and the
 * metadata directory.
 */
package com.ralnoro.tools.qkb.command;

import com.ralnoro.tools.qkb.Command;
import com.ralnoro.tools.qkb.index.QKBIndex;
import com.ralnoro.tools.qkb.meta.QKBMetadata;
import com.ralnoro.tools.qkb.model.QKBObject;
import com.ralnoro.tools.qkb.model.QKBObjectFactory;
import com.ralnoro.tools.qkb.xml.QKBDocument;
import com.ralnoro.tools.qkb.xml.QKBFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class IndexFile implements Command
{
  //
  // CONSTRUCTOR
  //
  
  /**
   * Default constructor.
   */
  public IndexFile()
    {
      // The other flags rely on their field initializers. cleanup resets none of the flags, so an
      // instance that is prepared again keeps flags set earlier.
      _quiet = false;
    }
  
  public boolean prepare(String[] args, PrintStream log)
    {
      if (args.length == 0)
      {
        log.println("ERROR: No parameters specified.");
        Help.print(log);
        
        return false;
      }
      
      int     i;
      
      // Options are read only while arguments start with "-", so they must come before the paths;
      // for ["-o", "-v", "kb.zip", "idx.xml"] the loop stops with i = 2.
      for (i = 0; ((i < args.length) && (args[i].startsWith("-"))); i++)
      {
        // -o allows overwriting, -v enables trace output, -t keeps extracted temporary files, and
        // -q suppresses the start and done messages.
        if (args[i].equals("-o"))
          _overwrite = true;
        else if (args[i].equals("-v"))
          _verbose = true;
        else if (args[i].equals("-t"))
          _removeTmp = false;
        else if (args[i].equals("-q"))
          _quiet = true;
        else
        {
          log.println("Invalid option: " + args[i]);
          Help.print(log);
          
          return false;
        }
      }
      
      // Exactly the source and the index path must remain. An argument after them that begins with
      // "-" is not parsed as an option and counts as a third parameter.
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
      
      String      zipOrDir = args[i++];
      String      idx = args[i++];
      
      File        src = new File(zipOrDir);
      
      // Either a file or a directory is accepted here; run decides which handling applies.
      if (! src.exists())
      {
        log.println("ERROR: File or directory \"" + zipOrDir + "\" does not exist.");
        
        return false;
      }
      else if (! src.canRead())
      {
        log.println("ERROR: File or directory \"" + zipOrDir + "\" cannot be read.");
        
        return false;
      }
      
      File        dst = new File(idx);
      
      if ((! _overwrite) && (dst.exists()))
      {
        log.println("ERROR: Output file already exists.  Specify " +
                    "-o to overwrite.");
        
        return false;
      }
      else if ((_overwrite) && (dst.exists()) && (! dst.canWrite()))
      {
        log.println("ERROR: File \"" + idx + "\" cannot be written.");
        
        return false;
      }
      
      // A bare name such as "idx.xml" has no parent, so the working directory from user.dir is
      // checked instead, or "." if that property is unset.
      File        dstParent = dst.getParentFile();
      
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
      
      // Paths are stored only after every check passes, so a failed prepare leaves the previous
      // values in place.
      _src = src;
      _dst = dst;
      
      return true;
    }
  
  public void run(PrintStream log)
    {
      try
      {        
        //
        // Open all LOC.QKB and LOC.BFD files...
        //
        
        ArrayList<QKBObject>    locales = new ArrayList<QKBObject>();
        
        // Resolving the canonical paths first sends an unresolvable path to the IOException
        // handler before anything is extracted.
        String      srcCanonicalPath = _src.getCanonicalPath();
        _dst.getCanonicalPath();
        
        if (! _quiet)
          log.println("Indexing QKB in \"" + srcCanonicalPath + "\"...");
        
        QKBMetadata   metadata = null;
        // For a directory source, locale files are expected in its locale subdirectory and
        // dfx.meta at its top level.
        File          localesDir = new File(_src.getAbsolutePath() +
                                                File.separator + "locale"); 
        File          metaDir = _src;
        
        // A regular file is read as a ZIP archive.
        if (_src.isFile())
        {
          //
          // Extract *.LOC.QKB, *.LOC.BFD and dfx.meta files to a temporary
          // directory so that we may easily work with them...
          //
        
          localesDir = createTempDirectory();
          metaDir = localesDir;
          
          trace(log, "Temp directory: " + localesDir.getAbsolutePath());
          
          // deleteOnExit removes entries in reverse order of registration. Registering the
          // directory before its extracted files lets it be deleted last, once it is empty. With
          // -t nothing is registered.
          if (_removeTmp)
            localesDir.deleteOnExit();
          
          FileInputStream   fis = new FileInputStream(srcCanonicalPath);
          ZipInputStream    zis = new ZipInputStream(fis);
          ZipEntry          entry;
          
          try
          {
          while ((entry = zis.getNextEntry()) != null)
          {
            // Entry names are reduced to their last path element, so matching entries from
            // different archive folders land in one directory. A later entry with the same name
            // overwrites an earlier one.
            String    name = getBasename(entry.getName());
            
            // Matching here ignores case, like the lowercase check used when scanning the
            // directory later.
            if (isLocaleFile(name))
            {
              File    out = new File(localesDir.getAbsolutePath() +
                                       File.separator + name);
              
              if (_removeTmp)
                out.deleteOnExit();
              
              trace(log, "Extracting locale file \"" + name + "\" to " + out.getAbsolutePath());
              extract(zis, out);
            }
            else if (isDFXMetaFile(name))
            {
              File    out = new File(localesDir.getAbsolutePath() +
                                       File.separator + name);
              
              if (_removeTmp)
                out.deleteOnExit();
              
              trace(log, "Extracting metadata file \"" + name + "\" to " + out.getAbsolutePath());
              extract(zis, out);
            }
            
            // closeEntry skips any unread data of the current entry, so entries that are not
            // extracted are passed over unread.
            zis.closeEntry();
          }
          }
          finally
          {
            zis.close();
          }
        }        
        
        //
        // Make sure we've got a locale dir...
        //
        
        if ((! localesDir.exists()) || (! localesDir.isDirectory()))
        {
          // Reached mainly when a directory source has no locale subdirectory.
          log.println("ERROR: Could not locate any locale files in QKB path.");
          
          return;
        }
        
        //
        // Make sure this locale dir can be listed...
        //
        
        File[]      localeFiles = localesDir.listFiles();
        
        // listFiles returns null if the directory cannot be listed or an I/O error occurs.
        if (localeFiles == null)
        {
          log.println("ERROR: Could not locate any locale files in QKB path.");
          
          return;
        }
        
        //
        // Go through all locale files...
        //
        for (File f : localeFiles)
        {
          //
          // Only process LOC.QKB and LOC.BFD files.
          //
          
          if ((f.getName().toLowerCase().endsWith(".loc.qkb")) ||
              (f.getName().toLowerCase().endsWith(".loc.bfd")))
          {
            //
            // Load the QKB document for this locale file and process
            // each of its QKB files...
            //
            QKBDocument   qkbDoc = new QKBDocument(f.getAbsolutePath());
            List<QKBFile> qkbFiles = qkbDoc.getFiles();
            
            // Each locale file may list several QKB files, and each one becomes one element of the
            // locales list.
            for (QKBFile qkbFile : qkbFiles)
            {              
              //
              // Process the QKB file with our factory.
              //
              
              QKBObject     locale = QKBObjectFactory.getInstance().
                                     getObject(qkbFile);
              
              //
              // Finally, add this locale to the list of locales to index.
              //
              locales.add(locale);
            }
          }
        }
              
        //
        // Load up dfx.meta in target QKB if present
        //
        
        File  metaFile = new File(metaDir.getAbsolutePath() + File.separator +
                                    "dfx.meta");
        
        // Metadata is optional: if dfx.meta is missing or unreadable, the index receives null.
        if ((metaFile.exists()) && (metaFile.isFile()) && (metaFile.canRead()))
          metadata = new QKBMetadata(metaFile);
        
        //
        // Populate the index and write it to index file...
        //
        
        QKBIndex      index = new QKBIndex(metadata, locales);
        Document      indexXML = index.toXML();
        
        trace(log, "Writing index file to " + _dst);
        writeXML(indexXML, _dst);
        
        if (! _quiet)
          log.println("Done.");
      }
      catch (IOException ioe)
      {
        // Each failure ends the run with one error line, and run returns normally either way, so
        // the outcome shows only in the log.
        log.println("ERROR: " + ioe.getMessage());
      }
      catch (TransformerException te)
      {
        log.println("ERROR: " + te.getMessage());
      }
      catch (SAXException se)
      {
        log.println("ERROR: " + se.getMessage());
      }
    }
  
  public void cleanup()
    {
      _src = null;
      _dst = null;
    }
  
  public String getKeyword()
    {
      return "indexfile";
    }
  
  public String getUsage()
    {
      return "[-o] <zip_or_dir> <index>";
    }
  
  public String getDescription()
    {
      return "Writes QKB's structure to file; -o to overwrite.";
    }
  
  public boolean isHidden()
    {
      // Hidden, so help leaves indexfile out of its listing even though the keyword still
      // dispatches to it.
      return true;
    }
  
  //
  // PUBLIC METHODS
  //
  
  public void setOverwrite(boolean overwrite)
    {
      // Calling this before prepare has the same effect as -o, because prepare only ever sets the
      // flag to true.
      _overwrite = overwrite;
    }
  
  /**
   * Returns null before a successful prepare, after cleanup, or when the canonical path cannot be
   * resolved; getDestination follows the same rules.
   */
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
  // PRIVATE HELPER METHODS
  //
  
  private String getBasename(String zipEntryName)
    {
      // Both slash kinds are mapped to the platform separator before File.getName takes the last
      // element, so "kb/locale/en.loc.qkb" gives "en.loc.qkb" on any platform.
      String      name = zipEntryName;
      
      name = name.replace('/', File.separatorChar);
      name = name.replace('\\', File.separatorChar);
      
      File        f = new File(name);
      
      return f.getName();
    }
  
  private boolean isLocaleFile(String name)
    {
      return ((name.toLowerCase().endsWith(".loc.qkb")) || (name.toLowerCase().endsWith(".loc.bfd")));
    }
  
  /**
   * Unlike the locale check, this requires the exact lowercase name.
   */
  private boolean isDFXMetaFile(String name)
    {
      return name.equals("dfx.meta");
    }
  
  /**
   * Copies only the current ZIP entry, since read returns -1 at the end of that entry. The caller
   * keeps the ZIP stream open; only the output file is closed here, even if writing fails.
   */
  private void extract(ZipInputStream zis, File out)
    throws FileNotFoundException, IOException
    {
      byte buf[] = new byte[1024];
      int n;
      
      FileOutputStream    fos = new FileOutputStream(out);
      
      try
      {
        while((n = zis.read(buf, 0, 1024)) > -1)
          fos.write(buf, 0, n);
      }
      finally
      {
        fos.close();
      }
    }
  
  private File createTempDirectory() throws IOException
    {
      // Creating a temp file reserves a unique name. The file is then deleted and a directory is
      // made at the same path, and a failure at either step raises an IOException.
      File        temp = File.createTempFile("qkbidx", Long.toString(System.nanoTime()));
      
      if (! temp.delete())
        throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
      
      if (! temp.mkdir())
        throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
      
      return temp;
    }
  
  private void writeXML(Document xml, File dst)
    throws TransformerException
    {
      //
      // Prepare transformer factory to write XML document to file...
      //
      
      TransformerFactory    transformerFactory =
        TransformerFactory.newInstance();
      Transformer           transformer =
        transformerFactory.newTransformer();
      
      // The second property is a transformer-specific key that sets the indent width to two
      // spaces.
      transformer.setOutputProperty("indent", "yes");
      transformer.setOutputProperty(
        "{http://xml.apache.org/xslt}indent-amount", "2");
      
      //
      // Prepare parameters and output the index file.
      //
      
      DOMSource         source =
        new DOMSource(xml);
      StreamResult      result =
        new StreamResult(dst);
      
      transformer.transform(source, result);
    }
  
  /**
   * Only the -v flag enables these lines; the start and done messages are governed by -q instead.
   */
  private void trace(PrintStream log, String msg)
    {
      if (_verbose)
        log.println(msg);
    }
  
  //
  // PRIVATE MEMBER VARS
  //
  
  private File        _src;
  private File        _dst;
  private boolean     _quiet;
  private boolean     _overwrite = false;
  private boolean     _verbose = false;
  private boolean     _removeTmp = true;
}
