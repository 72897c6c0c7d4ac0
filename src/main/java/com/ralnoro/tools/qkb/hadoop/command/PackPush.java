/*
 * Combines the Pack and Push commands so that a QKB source is zipped to a temporary file and
 * uploaded to HDFS in one step. prepare parses options, creates the temporary zip and prepares
 * Pack with the source and that path. run checks for an existing HDFS archive, runs Pack, then
 * builds a fresh argument list for Push and prepares and runs it. Both inner commands are owned by
 * this object and cleaned up together.
 */
package com.ralnoro.tools.qkb.hadoop.command;

import com.ralnoro.tools.qkb.Command;
import com.ralnoro.tools.qkb.command.Help;
import com.ralnoro.tools.qkb.command.Pack;
import com.ralnoro.tools.qkb.hadoop.Constants;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Packs a QKB and pushes it to HDFS. 
 * Overwriting requires -o, and the owner defaults to sasep.
 */
public class PackPush implements Command 
{
    private Pack           _pack;
    private Push           _push;
    private String         _user;
    private String         _group;
    private boolean        _overwrite;


    public PackPush() 
    {
        _pack = new Pack();
        // Pack's destination is a file that File.createTempFile creates during prepare, so it
        // already exists when Pack runs.
        _pack.setOverwrite( true );
        _pack.setPackPushMode( true );

        _push = new Push();
        _push.setPackPushMode( true );

        _overwrite  = false;
        // The owner and group default to the EP user and group; -u and -g replace them.
        _user       = Constants.EP_USER;
        _group      = Constants.EP_GROUP;
    }


    public boolean prepare( String[] args, PrintStream log ) 
    {
        if ( args.length == 0 )
        {
            log.println( "ERROR: No parameters specified." );
            Help.print( log );

            return false;
        }

        // Options are read until the first argument that does not start with "-"; for "-u hdfs -o
        // /src" the index goes from 0 to 2 on -u, to 3 on -o, and stops at "/src", leaving exactly
        // one argument.
        int i = 0;

        // process options
        while ( i < args.length && args[i].startsWith("-") )
        {
            // -o is recorded twice: on Push, which never receives -o in its built argument list
            // and whose prepare only ever turns overwrite on, and locally, so run can refuse
            // before spending time on packing.
            if ( args[i].equals("-o") )
            {
                _push.setOverwrite( true );
                _overwrite = true;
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
            Help.print( log );

            return false;
        }
        else if ( argsLeft > 1 )
        {    
            log.println("ERROR: Too many parameters specified.");
            Help.print( log );

            return false;
        }

        // get the QKB source
        String qkb = args[i];

        // get a temporary filename to pack the QKB into
        File   temp = null;
        String canonicalPath = null;
        try {
            // The suffix has no dot, so names end in "zip" directly; deleteOnExit removes the file
            // when the JVM exits normally.
            temp = File.createTempFile( "qkb", "zip" );
                   temp.deleteOnExit();
            canonicalPath = temp.getCanonicalPath();
        } catch ( IOException ioe ) {
            log.println("ERROR: Could not create temporary file (" + ioe.getMessage() + ")");
            return false;
        }

        // prepare the pack command
        return _pack.prepare( new String[] { qkb, canonicalPath }, log );
    }

    public void run( PrintStream log ) 
    {
        try {
            System.setProperty( "HADOOP_USER_NAME", _user );
            Configuration conf = new Configuration();
            FileSystem    fs   = FileSystem.get( conf );

            // check if the QKB already exists
            Path hdfsPath = new Path( Constants.QKB_HDFS_PATH );
            // This is checked before packing, so an existing archive without -o causes no packing
            // or upload.
            if ( fs.exists( hdfsPath ) && !_overwrite )
            {
                log.println("QKB already exists in HDFS.  Specify -o to overwrite it.");
            }
            else
            {
                // pack the QKB
                _pack.run( log );

                // push the QKB
                String[] args = new String[] { "-u", _user, "-g", _group, _pack.getDestination() };
                // The user and group go to Push as options, with the packed zip path last; no -x
                // is passed, so Push also builds and uploads an index.
                if ( _push.prepare( args, log ) )
                {
                    _push.run( log );
                }

            }

        } catch ( Exception e ) {
            log.println( e.getMessage() );
            e.printStackTrace( log );
        }
    }

    public void cleanup() 
    {
        _pack.cleanup();
        _push.cleanup();
    }

    public String getKeyword()     { return "packpush"; }
    public String getUsage()       { return "[-o] [-u user] [-g group] <qkb>"; }
    public String getDescription() { return "Packs a QKB and pushes it into HDFS; -o to overwrite."; }
    public boolean isHidden()      { return false; }
}
