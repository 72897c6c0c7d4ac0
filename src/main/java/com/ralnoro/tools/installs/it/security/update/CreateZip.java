package com.ralnoro.tools.installs.it.security.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files and directory trees into a single zip archive, with entry names relative to each
 * top-level argument.
 */
public class CreateZip
{

   public void zip(final String[] filesAndDirsToBeZipped, final String zipFileToBeCreated) throws FileNotFoundException,
      IOException
   {
      // The output stream is closed whether or not every entry is added.
      final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFileToBeCreated));

      try
      {
         for (final String filesAndDir : filesAndDirsToBeZipped)
         {
            addToZip("", filesAndDir, zos);
         }
         zos.flush();
      }
      finally
      {
         zos.close();
      }
   }

   /**
    * Adds one file or directory to the stream; path is the entry-name prefix, with an empty string
    * meaning top level.
    */
   private static void addToZip(final String path, final String fileOrDir, final ZipOutputStream zos) throws IOException
   {
      String zipEntryName = null;
      final File file = new File(fileOrDir);

      if ("".equals(path))
      {
         // Top-level entries use only the last name, so an argument of a/b/c.txt is stored as
         // c.txt.
         zipEntryName = file.getName();
      }
      else
      {
         zipEntryName = path + "/" + file.getName();
      }

      // check the file (or dir) is a directory
      if (file.isDirectory())
      {
         // Directory entries are named from zipEntryName, so they stay relative like file entries.
         final String[] filesList = file.list();
         // add the directory itself with path ending with "/" creating an entry
         zos.putNextEntry(new ZipEntry(zipEntryName + "/"));
         // File.list() returns null if the directory cannot be read, which would throw here.
         for (final String fileName : filesList)
         {
            // add all the files and directories to zip; filesList contains only the name 
            addToZip(zipEntryName, fileOrDir + "/" + fileName, zos);
         }
      }
      else
      {
         // A second entry with the same name makes ZipOutputStream throw a ZipException, so two
         // top-level arguments with the same last name fail.
         zos.putNextEntry(new ZipEntry(zipEntryName));
         final FileInputStream fis = new FileInputStream(fileOrDir);
         final byte[] buffer = new byte[4096];
         int byteCount = 0;
         while ((byteCount = fis.read(buffer)) != -1)
         {
            zos.write(buffer, 0, byteCount);
         }
         // The input stream is closed only on a normal return; an exception while copying leaves
         // it open.
         fis.close();
      }
   }
}
