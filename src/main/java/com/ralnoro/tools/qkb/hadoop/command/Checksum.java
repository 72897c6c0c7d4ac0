/*
 * Hidden command that prints a checksum of the QKB archive at its fixed HDFS path. prepare rejects
 * any argument, and run calls get and logs either the hex string or the error with its stack trace
 * instead of throwing. get asks the default Hadoop file system for its own file checksum and, only
 * when that returns null, streams the file through MD5. Both results pass through the same hex
 * encoder.
 */
package com.ralnoro.tools.qkb.hadoop.command;

import com.ralnoro.tools.qkb.Command;
import com.ralnoro.tools.qkb.hadoop.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileChecksum;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Returns the checksum of the QKB in HDFS.
 */
public class Checksum implements Command 
{
    public boolean prepare( String[] args, PrintStream log ) 
    {
        if ( args.length != 0 )
        {
            log.println("ERROR: This command accepts no parameters.");

            return false;
        }

        return true;
    }

    public void run( PrintStream log ) 
    {
        try {
            log.println( get( Constants.QKB_HDFS_PATH ) );
        } catch ( IOException ioe ) {
            log.println( "ERROR: " + ioe.getMessage() );
            ioe.printStackTrace( log );
        }
    }

    public void cleanup() {}

    public String getKeyword()     { return "checksum"; }
    public String getUsage()       { return "";  }
    public String getDescription() { return "Returns the checksum of the QKB in HDFS."; }
    public boolean isHidden()      { return true; }


    /**
     * Returns the HDFS file checksum as uppercase hex, two characters per byte. A file system
     * that keeps no checksum (such as the local one) gets the MD5 of the file's bytes instead.
     */
    public String get( String hdfsPath ) throws IOException
    {
        Configuration conf = new Configuration();
        FileSystem    hdfs = FileSystem.get( conf );
        FileChecksum checksum = hdfs.getFileChecksum( new Path( hdfsPath ) );
        if ( checksum == null )
            return bytesToHex( md5( hdfs, new Path( hdfsPath ) ) );
        return bytesToHex( checksum.getBytes() );
    }

    private byte[] md5( FileSystem fs, Path path ) throws IOException
    {
        // The try-with-resources closes the stream whether the digest completes or fails; reading
        // stops when read returns -1 at end of file.
        try ( InputStream in = fs.open( path ) ) {
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            byte[] buf = new byte[8192];
            int    len;
            while ( (len = in.read( buf )) > 0 )
                md.update( buf, 0, len );
            return md.digest();
        } catch ( NoSuchAlgorithmException nsae ) {
            // MD5 is a standard JDK algorithm, but the checked exception is still wrapped so
            // callers only deal with IOException.
            throw new IOException( nsae.getMessage() );
        }
    }

    private String bytesToHex(byte[] bytes) 
    {
        char[] hexChars = new char[ bytes.length * 2 ];
        for ( int i = 0; i < bytes.length; i++ )
        {
            // Masking with 0xFF turns a negative byte into 0..255 so both table lookups stay in
            // range; for byte 0xA3 (-93), v is 163, 163 >>> 4 is 10 giving 'A' and 163 & 0x0f is 3
            // giving '3', so the pair is "A3".
            int v = bytes[i] & 0xFF;
            hexChars[ i*2 ]     = hexDigits[v >>> 4];
            hexChars[ i*2 + 1 ] = hexDigits[v & 0x0f];
        }
        return new String( hexChars );
    }
    private final static char[] hexDigits = "0123456789ABCDEF".toCharArray();
}
