/*
 * Reads a product name and version from a key=value metadata file, taking them from the first line
 * whose key is description, matched case-insensitively.
 */
package com.ralnoro.tools.qkb.meta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class QKBMetadata {

   public QKBMetadata(File in) throws IOException, FileNotFoundException {
      BufferedReader br = new BufferedReader(new FileReader(in));
      String line = null;
      try {
      while ((line = br.readLine()) != null) {
         String[] toks = line.split("=", 2);
         if (toks[0].equalsIgnoreCase(TAG_DESCRIPTION)) {
            // Splits the value on every dash and keeps the second and third pieces, so "X - Prod -
            // 1.0" gives Prod and 1.0. A value with fewer than two dashes throws.
            toks = toks[1].split("-");
            _product = toks[1].trim();
            _version = toks[2].trim();
            break;
         }
      }
      } finally {
      // Closed whether or not parsing throws.
      br.close();      
      }
   }
   
   public String getProduct() { return _product; }
   
   public String getVersion() { return _version; }
   
   
   // Member vars
   private String _product = null;
   private String _version  = null;
   
   // Constants
   public static final String FILENAME = "dfx.meta";
   private static final String TAG_DESCRIPTION = "description";
   
}
