package com.ralnoro.tools.qkb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a locale file (*.loc.qkb, *.loc.bfd) into memory as the XML bytes the QKB document parser
 * takes. Locale files are read as plain XML and copied unchanged; the stream is closed here.
 */
public class Decoder
{
  public Decoder()
    {
    }
  
  public ByteArrayOutputStream decode(InputStream in) throws IOException
    {
      ByteArrayOutputStream     out = new ByteArrayOutputStream();
      
      try
      {
        byte      buf[] = new byte[4096];
        int       n;
        
        while ((n = in.read(buf)) > -1)
          out.write(buf, 0, n);
      }
      finally
      {
        in.close();
      }
      
      return out;
    }
}
