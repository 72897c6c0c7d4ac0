/*
 * Rebuilds the index for the QKB already in HDFS. run acts as the EP user and copies the archive
 * at the fixed QKB path to a local temporary file. It then runs the general IndexFile command over
 * that copy into a second temporary file, uploads the result to the fixed index path and gives it
 * the EP user and group. Nothing is uploaded if the archive is missing or if indexing fails or
 * throws. prepare only checks that no arguments were given.
 */
package com.ralnoro.tools.qkb.hadoop.command;

import com.ralnoro.tools.qkb.Command;
import com.ralnoro.tools.qkb.TempFile;
import com.ralnoro.tools.qkb.command.Help;
import com.ralnoro.tools.qkb.command.IndexFile;
import com.ralnoro.tools.qkb.hadoop.Constants;

import java.io.IOException;
import java.io.PrintStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.security.AccessControlException;

/**
 * Downloads the QKB from HDFS, generates an index, and uploads the index back.
 */
public class Index implements Command 
{
    private boolean _overwrite;
    private boolean _packpush;


    public boolean prepare( String[] args, PrintStream log ) 
    {
        if ( args.length != 0 )
        {
            log.println( "ERROR: This command takes no arguments." );
            Help.print( log );

            return false;
        }

        return true;
    }

    public void run( PrintStream log ) 
    {
        try {
            // The user name is set before the Configuration and FileSystem are created so that the
            // Hadoop client, under simple authentication, performs the following HDFS calls as
            // that user.
            System.setProperty( "HADOOP_USER_NAME", Constants.EP_USER );
            Configuration conf = new Configuration();
            FileSystem    fs   = FileSystem.get( conf );

            // check if the QKB exists
            Path qkbHDFSPath = new Path( Constants.QKB_HDFS_PATH );
            if ( !fs.exists( qkbHDFSPath ) )
            {
                log.println("No QKB found in HDFS.  Aborting.");
                return;
            }

            TempFile      qkbFile = new TempFile( "qkb",    false ); 
            TempFile      idxFile = new TempFile( "qkbidx", false ); 

            // pull the existing QKB to a temporary file
            log.println("Downloading QKB from HDFS...");
            // Passing false keeps the archive in HDFS; only a copy is made.
            fs.copyToLocalFile(false, qkbHDFSPath, new Path( qkbFile.getPath() ));

            // create the index
            IndexFile   index = new IndexFile();
            String[] prepArgs = new String[] { qkbFile.getPath(), idxFile.getPath() };

            log.println("Indexing QKB...");
            // Any exception from indexing is caught here and ends the run, so no index file is
            // uploaded after a failure; the message is the same as for a failed prepare.
            try {
                if ( !index.prepare( prepArgs, log ) ) 
                {
                    log.println("ERROR: Index creation failed.  Aborting.");
                    return;
                }
                index.run( log );
            } catch ( Exception e ) {
                log.println("ERROR: Index creation failed.  Aborting.");
                return;
            }

            // upload the index
            log.println("Uploading QKB index to HDFS...");
            Path idxHDFSPath = new Path( Constants.IDX_HDFS_PATH );
            fs.copyFromLocalFile( new Path( idxFile.getPath() ), idxHDFSPath );

            fs.setOwner( idxHDFSPath, Constants.EP_USER, Constants.EP_GROUP );

            log.println("Done.");

        } catch ( AccessControlException ace ) {
            // AccessControlException is an IOException, so it must be caught first; only the first
            // line of its message is shown, split on CR or LF.
            log.println( "ERROR: Current user does not have permission to upload\n" +
                         "       files to the SAS EP area of HDFS.\n\n" +
                         "Detail:\n    " + ace.getMessage().split("[\r\n]")[0] + "\n\n" +
                         "Aborting.\n");
        } catch ( IOException ioe ) {
            log.println( "ERROR: " + ioe.getMessage() );
            ioe.printStackTrace( log );
        }
    }

    public void cleanup() {}

    public String getKeyword()      { return "index"; }
    public String getUsage()        { return "";      }
    public String getDescription()  { return "Indexes the QKB in HDFS."; }
    public boolean isHidden()       { return false; }
}
