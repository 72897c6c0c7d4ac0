/*
 * Downloads the QKB archive from its fixed HDFS path and extracts it into an existing local
 * directory. prepare parses -u and -g, takes exactly one directory argument, and keeps it only
 * after checking that it exists, is a directory and is writable; run depends on that because it
 * reads the stored directory. run copies the archive to a temporary file and extracts it with
 * uncompress. On success it tries to read dfx.meta from the directory to report the QKB product
 * and version. cleanup clears the directory, so each run needs a new prepare.
 */
package com.ralnoro.tools.qkb.hadoop.command;

import com.ralnoro.tools.qkb.Command;
import com.ralnoro.tools.qkb.TempFile;
import com.ralnoro.tools.qkb.command.Help;
import com.ralnoro.tools.qkb.hadoop.Constants;
import com.ralnoro.tools.qkb.meta.QKBMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.security.AccessControlException;

/**
 * Pulls a QKB from HDFS and unzips it into a destination directory.
 */
public class Pull implements Command 
{
    /**
     * Destination directory, set only when prepare succeeds and cleared by cleanup.
     */
    private File    _dir;
    private String  _user;
    private String  _group;


    public Pull()
    {
        _dir   = null;
        _user  = Constants.EP_USER;
        _group = Constants.EP_GROUP;
    }


    public boolean prepare(String[] args, PrintStream log) 
    {
        if ( args.length == 0 )
        {
            log.println("ERROR: No parameters specified.");
            Help.print( log );

            return false;
        }

        // Any argument starting with "-" is treated as an option, so a directory name starting
        // with "-" is reported as an invalid option.
        int i = 0;

        // process options
        while ( i < args.length && args[i].startsWith("-") )
        {
            if ( args[i].equals("-u") )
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
            Help.print( log );

            return false;
        }
        else if ( argsLeft > 1 )
        {    
            log.println("ERROR: Too many parameters specified.");
            Help.print( log );

            return false;
        }

        // get destination directory
        String dst = args[i];

        // check if the destination directory exists and is writable
        File dir = new File( dst );
        // The checks run in order and stop at the first failure, so a missing path reports only
        // that it does not exist.
        if ( !dir.exists() )
        {
            log.println("ERROR: Directory \"" + dst + "\" does not exist.");
            return false;
        }
        else if ( !dir.isDirectory() )
        {
            log.println("ERROR: Path \"" + dst + "\" must be a directory.");
            return false;
        }
        else if ( !dir.canWrite() )
        {
            log.println("ERROR: Directory \"" + dst + "\" is not writable.");
            return false;
        }
        else
        {
            _dir = dir;
            return true;
        }
    }

    public void run( PrintStream log ) 
    {
        try {
            // Both names are set before the Configuration and FileSystem are created, so they are
            // in place for the HDFS calls that follow.
            System.setProperty( "HADOOP_USER_NAME", _user );
            System.setProperty( "HADOOP_GROUP_NAME", _group );
            Configuration conf = new Configuration();
            FileSystem    fs   = FileSystem.get( conf );

            // check if the QKB exists
            Path qkbHDFSPath = new Path( Constants.QKB_HDFS_PATH );
            if ( !fs.exists( qkbHDFSPath ) )
            {
                log.println("No QKB found in HDFS.  Aborting.");
                return;
            }

            // get a temporary filename for pulling HDFS QKB
            TempFile qkbFile = new TempFile( "qkb", false );

            // download the QKB from HDFS
            log.println("Downloading QKB from HDFS...");
            // Passing false keeps the archive in HDFS after copying.
            fs.copyToLocalFile( false, qkbHDFSPath, new Path( qkbFile.getPath() ) );

            log.println("QKB downloaded; uncompressing...");

            // uncompress the QKB to the destination path
            if ( uncompress( qkbFile.getPath(), _dir.getPath(), log ) )
            {
                // try to read the QKB dfx.meta file to get version info, if possible
                try {
                    // Metadata problems only produce warnings: the extracted files stay and Done
                    // is still printed. FileNotFoundException is caught before IOException because
                    // it is a subclass.
                    File             qmdFile = new File( _dir.getPath() + File.separator + "dfx.meta" );
                    QKBMetadata           qmd = new QKBMetadata( qmdFile );

                    log.println("Found QKB: " + qmd.getProduct() + " - " + qmd.getVersion());
                }
                catch ( FileNotFoundException fnfe ) {
                    log.println("WARNING: QKB metadata file not found.  Unknown QKB.");
                } 
                catch ( IOException ioe ) {
                    log.println("WARNING: Error examining QKB metadata.  Unknown QKB.");
                }

                log.println("Done.");
            }

        } catch ( AccessControlException ace ) {
            log.println( "ERROR: Current user does not have permission to access\n" +
                         "       files to the SAS EP area of HDFS.\n\n" +
                         "Detail:\n    " + ace.getMessage().split("[\r\n]")[0] + "\n\n" +
                         "Aborting.\n");
        } catch ( IOException ioe ) {
            log.println( "ERROR: " + ioe.getMessage() );
            ioe.printStackTrace( log );
        }
    }

    public void cleanup() 
    {
        _dir = null;
    }

    public String getKeyword()       { return "pull"; }
    public String getUsage()         { return "[-u user] [-g group] <dir>"; }
    public String getDescription()   { return "Pulls a QKB from HDFS and extracts into a directory."; }
    public boolean isHidden()        { return false; }


    // ================================================================================================
    private boolean uncompress( String zipPath, String tgtDir, PrintStream log ) throws IOException
    {
        // open the zip archive
        ZipInputStream zis = new ZipInputStream( new FileInputStream( zipPath ) );
        // The first entry is read before the loop, and each path through the loop body must fetch
        // the next entry before looping, or the loop would not end.
        ZipEntry ze = zis.getNextEntry();

        // entries must stay inside the target directory
        String tgtCanonical = new File( tgtDir ).getCanonicalPath() + File.separator;

        // iterate over all entries
        while ( ze != null )
        {
            String  name = ze.getName();

            File newFile = new File( tgtDir + File.separator + name );

            // The canonical form resolves ".." and links, and the target carries a trailing
            // separator so a sibling such as "/data/qkb2" does not pass as inside "/data/qkb"; an
            // entry named "../x" resolves outside the target and stops extraction, so no later
            // entry is written.
            if ( !newFile.getCanonicalPath().startsWith( tgtCanonical ) )
            {
                log.println( "ERROR: Invalid entry \"" + name + "\" in QKB archive.  Aborting..." );
                zis.closeEntry();
                zis.close();
                return false;
            }

            if ( ze.isDirectory() )
            {
                // Directory entries only create the directory, including any missing parents.
                newFile.mkdirs();
                ze = zis.getNextEntry();
                continue;
            }

                         // Parent directories are made for every file because an archive need not
                         // list directory entries before the files in them; newFile always has a
                         // parent, since its path includes the target directory.
                         new File(newFile.getParent()).mkdirs();

            FileOutputStream fos = null;
            try 
            {
                fos = new FileOutputStream( newFile );
                byte[] buf = new byte[1024]; // kilo-buffer
                int    len;

                // ZipInputStream.read returns -1 at the end of the current entry, so this copies
                // one entry only.
                while ( (len = zis.read( buf )) > 0 )
                {
                    fos.write( buf, 0, len );
                }
                fos.close();
            } 
            catch ( IOException ioe ) 
            {
                log.println( "ERROR: File extraction failed for \"" + newFile.getAbsolutePath() + "\" (" +
                             ioe.getMessage() + ").  Aborting..." );
                // On failure the output stream is closed quietly and the zip stream is closed too;
                // the false result stops run before Done is printed.
                if ( fos != null ) { try { fos.close(); } catch ( IOException cioe ) { } }
                zis.closeEntry();
                zis.close();
                return false;
            }

            ze = zis.getNextEntry();
        }

        // Reaching this point means every entry was extracted; returning true lets run go on to
        // read the metadata.
        zis.closeEntry();
        zis.close();

        return true;
    }
}
