/*
 * Uploads a local zipped QKB to the fixed HDFS archive path and, unless -x is given, uploads an
 * index built from it to the fixed index path. prepare parses -o, -x, -u and -g and requires one
 * readable regular file. When indexing, it also prepares an IndexFile command that writes to a
 * temporary file. run refuses an existing archive without overwrite, runs the index, uploads the
 * zip and the index, and sets their owner and group. PackPush drives this class through
 * setPackPushMode and setOverwrite before calling prepare and run.
 */
package com.ralnoro.tools.qkb.hadoop.command;

import com.ralnoro.tools.qkb.Command;
import com.ralnoro.tools.qkb.TempFile;
import com.ralnoro.tools.qkb.command.Help;
import com.ralnoro.tools.qkb.command.IndexFile;
import com.ralnoro.tools.qkb.hadoop.Constants;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.security.AccessControlException;

/**
 * Pushes a zipped QKB to a standard HDFS location.  Overwriting requires -o,
 * and the owner defaults to sasep.  A QKB index is also created and uploaded
 * unless -x is given.
 */
public class Push implements Command 
{
    private File        _file;
    /**
     * The prepared IndexFile command, or null when -x was given; null makes run skip both index
     * generation and index upload.
     */
    private IndexFile   _index;
    private String      _user;
    private String      _group;
    private boolean     _overwrite;
    /**
     * This flag only changes the upload message, leaving out the temporary zip path when the
     * command is called from PackPush.
     */
    private boolean     _packpush;


    public Push()
    {
        _file       = null;
        _index      = null;
        _user       = Constants.EP_USER;
        _group      = Constants.EP_GROUP;
        _overwrite  = false;
        _packpush   = false;
    }


    public boolean prepare( String[] args, PrintStream log ) 
    {
        if ( args.length == 0 )
        {
            log.println("ERROR: No parameters specified.");
            Help.print(log);

            return false;
        }

        int i         = 0;
        // Indexing is on unless -x appears among the options.
        boolean doIdx = true;

        // process options
        while ( i < args.length && args[i].startsWith("-") )
        {
            if ( args[i].equals("-o") )
            {
                // -o only ever sets overwrite to true, so a value set earlier through setOverwrite
                // is kept when -o is absent.
                _overwrite = true;
            }
            else if ( args[i].equals("-x") ) 
            {
                doIdx = false;
            }
            else if ( args[i].equals("-u") )
            {
                if ( i+1 >= args.length ) 
                {
                    log.println("ERROR: The -u option requires a username.");
                    return false;
                }
                else _user = args[++i];
            }
            else if ( args[i].equals("-g") )
            {
                if ( i+1 >= args.length )
                {
                    log.println("ERROR: The -g option requires a group name.");
                    return false;
                }
                else _group = args[++i];
            }
            else
            {
                log.println("Invalid option: " + args[i]);
                Help.print( log );

                return false;
            }

            i++;
        }

        int argsLeft = args.length - i;

        if ( argsLeft < 1 )
        {
            log.println("ERROR: Too few parameters specified.");
            Help.print(log);

            return false;
        }
        else if ( argsLeft > 1 )
        {    
            log.println("ERROR: Too many parameters specified.");
            Help.print(log);

            return false;
        }

        // get the zip
        String    zip = args[i];
        File     file = new File( zip );

        // check if the file exists and can be read
        if ( !file.exists() )
        {
            log.println("ERROR: File \"" + zip + "\" does not exist.");
            return false;
        }
        else if ( !file.isFile() || !file.canRead() )
        {
            log.println("ERROR: File \"" + zip + "\" cannot be read.");
            return false;
        }
        else
        {
            _file = file;

            // create an index, if desired
            if ( doIdx )
            {
                try {
                    TempFile temp = new TempFile("qkbidx", false);

                    _index = new IndexFile();
                    // The result of preparing the index becomes the result of prepare, so a failed
                    // index setup stops the push before anything is uploaded.
                    return _index.prepare( new String[] { _file.getCanonicalPath(), 
                                                          temp.getPath() }, log );
                } catch ( IOException ioe ) {
                    log.println("ERROR: Could not set up temporary location.");
                    return false;
                }
            }
            else
                return true;
        }
    }

    public void run( PrintStream log ) 
    {
        try {
            System.setProperty( "HADOOP_USER_NAME", _user );
            System.setProperty( "HADOOP_GROUP_NAME", _group );
            Configuration conf = new Configuration();
            FileSystem    fs   = FileSystem.get( conf );

            // check if the QKB already exists
            Path qkbHDFSPath = new Path( Constants.QKB_HDFS_PATH );
            // Without overwrite, an existing archive ends the run before the index is built or
            // anything is uploaded.
            if ( fs.exists( qkbHDFSPath ) && !_overwrite )
            {
                log.println("QKB already exists in HDFS.  Specify -o to overwrite it.");
                return;
            }

            // generate the index
            if ( _index != null )
            {
                // The index is built here rather than in prepare, after the existence check, so
                // nothing is indexed when the push is refused.
                _index.run( log );
            }

            if ( _packpush )
            {
                log.println("Uploading QKB to HDFS...");
            }
            else
            {
                log.println("Uploading QKB to HDFS: \"" + _file.getCanonicalPath() + "\"...");
            }

            // QKB upload
            fs.copyFromLocalFile( new Path( _file.getCanonicalPath() ), qkbHDFSPath );
            // The owner and the group set with -g are both applied to the uploaded file.
            fs.setOwner( qkbHDFSPath, _user, _group );
            // This Done marks the archive upload; a second one follows after the index upload, or
            // right away when no index was prepared.
            log.println("Done.");

            // QKB index upload
            if ( _index != null )
            {
                log.println("Uploading QKB index to HDFS...");
                Path idxHDFSPath = new Path( Constants.IDX_HDFS_PATH );
                // The index is read from IndexFile's destination and gets the same owner and group
                // as the archive.
                fs.copyFromLocalFile( new Path( _index.getDestination() ), idxHDFSPath );
                fs.setOwner( idxHDFSPath, _user, _group );
            }

            log.println("Done.");

        } catch ( AccessControlException ace ) {
            // AccessControlException is a subclass of IOException and is caught first, so
            // permission failures get their own message.
            log.println( "ERROR: Current user does not have permission to upload\n" +
                         "       files to the SAS EP area of HDFS.\n\n" +
                         "Detail:\n    " + ace.getMessage().split("[\r\n]")[0] + "\n\n" +
                         "Aborting.\n");
        } catch ( IOException ioe ) {
            log.println( "ERROR: " + ioe.getMessage() );
            ioe.printStackTrace(log);
        }
    }

    public void cleanup() 
    {
        // Only the file is cleared; the prepared index, the user, the group and the flags keep
        // their values.
        _file = null;
    }

    public String getKeyword()     { return "push"; }
    public String getUsage()       { return "[-o] [-u user] [-g group] <zip>"; }
    public String getDescription() { return "Pushes a zipped QKB into HDFS; -o to overwrite."; }
    public boolean isHidden()      { return false; }


    // ================================================================================================

    public void setPackPushMode( boolean packpush ) 
    {
        _packpush = packpush;
    }

    public void setOverwrite( boolean overwrite )
    {
        // Lets PackPush pass its -o through, since the arguments it builds for prepare carry no
        // -o.
        _overwrite = overwrite;
    }
}
