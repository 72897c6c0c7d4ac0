/*
 * Implements a hidden sync command that keeps a local directory in step with a fixed archive in
 * HDFS. prepare parses the options and the target directory and must succeed before run, which
 * uses the target it stores. run compares a checksum of the HDFS archive with the one saved in a
 * hash file in the target. Only when they differ does it empty the target, hand the copy to Pull
 * with the same user, group and directory, and then record the new checksum.
 */
package com.ralnoro.tools.qkb.hadoop.command;

import com.ralnoro.tools.qkb.Command;
import com.ralnoro.tools.qkb.command.Help;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class Sync implements Command {

   public boolean prepare(String[] args, PrintStream log) {
      if (args.length == 0) { 
         log.println("ERROR: No parameters specified."); 
         Help.print(log);
         return false; 
      }

      // Options are read until the first argument without a leading dash, and i then indexes the
      // first positional argument: {"-u","hdfsuser","/data/qkb"} leaves i at 2 and argsLeft at 1.
      int i = 0;
      for (; i<args.length; i++) {
         if (!args[i].startsWith("-")) { break; }
         if (args[i].equals("-u")) {
            // An option given as the last argument has no value to take, so it is rejected instead
            // of reading past the array.
            if ((i+1) >= args.length) {
               log.println("ERROR: The -u option requires a username.");
               return false;
            }
            _user = args[++i];
         } else if (args[i].equals("-g")) {
            if ((i+1) >= args.length) {
               log.println("ERROR: The -g option requires a group name.");
               return false;
            }
            _group = args[++i];
         } else {  // Invalid option
            log.println("Invalid option: " + args[i]);
            Help.print(log);
            return false;
         }
      }

      int argsLeft = args.length - i;
      if (argsLeft < 1) { log.println("ERROR: Too few parameters specified."); Help.print(log); return false; }
      if (argsLeft > 1) { log.println("ERROR: Too many parameters specified."); Help.print(log); return false; }

      String path = args[i];
      File tgt = new File(path);
      if (!tgt.isDirectory()) { log.println("ERROR: Path \"" + path + "\" is not a directory."); return false; }
      if (!tgt.canWrite()) { log.println("ERROR: Directory \"" + path + "\" not writable."); return false; }
      _tgt = tgt;

      return true;
   }

   public void run(PrintStream log) {
      try {
         Configuration conf = new Configuration();
         FileSystem fs = FileSystem.get(conf);
         Path hdfsPath = new Path("/sas/qkb/default.zip");
         String tgtDir = _tgt.getCanonicalPath();
         // A missing archive ends the run after logging and leaves the target untouched.
         if (!fs.exists(hdfsPath)) {
            log.println("ERROR: No QKB found in HDFS; DQ Accelerator functionality will be disabled.");
            return;
         }
         log.println("Comparing QKB checksums...");
         if (needsSync(tgtDir)) {
            log.println("Checksums differ.");
            // Everything in the target, including the old hash file, is removed before pulling,
            // and the hash file is rewritten only after pull.run. If Pull rejects its arguments,
            // no hash file remains, so the next sync sees a mismatch again.
            cleanCache();
            String[] args = { "-u", _user, "-g", _group, tgtDir };
            Pull pull = new Pull();
            if (!pull.prepare(args, log)) { return; }
            pull.run(log);
            writeHashFile(tgtDir);
         } else {
            log.println("No differences detected.  Done.");
         }
      } catch (IOException ioe) {
         log.println("ERROR: " + ioe.getMessage());
         ioe.printStackTrace(log);
      }
   }

   public void cleanup() { _tgt = null; }

   public String getKeyword() { return "sync"; }

   public String getUsage() { return "[-u user] [-g group] <tgtdir>"; }

   public String getDescription() { return "Synchronizes a QKB in HDFS to a location on disk."; }

   public boolean isHidden() { return true; }


   private void cleanCache() { cleanDir(_tgt, false); }

   /**
    * Deletes recursively. deleteMe is false only for the top call, so the target directory itself
    * survives. A null from listFiles skips the listing, and failed deletes are ignored.
    */
   private void cleanDir(File dir, boolean deleteMe) {
      File[] files = dir.listFiles();
      if (files != null) {
         for (int i=0; i<files.length; i++) {
            if (files[i].isDirectory()) {
               cleanDir(files[i], true);
            } else {
               files[i].delete();
            }
         }
      }
      if (deleteMe) { dir.delete(); }
   }

   /**
    * True when the hash file is absent or its first line differs from the current HDFS checksum.
    * An empty file yields a null line, which compares unequal and so also forces a sync.
    */
   private boolean needsSync(String tgtDir) throws IOException {
      File hashFile = new File(tgtDir + File.separator + HASH_FILE);
      if (!hashFile.exists()) { return true; } 
      FileInputStream fis = new FileInputStream(hashFile);
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));
      String hashOnDisk = br.readLine();
      br.close();
      br = null;
      fis = null;
      Checksum checksum = new Checksum();
      String hashInHDFS = checksum.get("/sas/qkb/default.zip");
      return !hashInHDFS.equals(hashOnDisk);
   }

   /**
    * Stores a checksum recomputed after the pull rather than the one compared earlier. The writer
    * is closed even if writing fails.
    */
   private void writeHashFile(String tgtDir) throws IOException {
      File hashFile = new File(tgtDir + File.separator + HASH_FILE);
      if (hashFile.exists()) { hashFile.delete(); }
      Checksum checksum = new Checksum();
      String hash = checksum.get("/sas/qkb/default.zip");
      FileWriter fw = new FileWriter(hashFile);
      try {
         fw.write(hash);
      } finally {
         fw.close();
      }
   }


   private File _tgt = null;
   /**
    * Values passed to Pull when -u or -g is absent; cleanup does not reset them.
    */
   private String _user = "sasep";
   private String _group = "sasep";

   private static final String HASH_FILE = "default.md5";

}
