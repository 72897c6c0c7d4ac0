/*
 * Entry point of the qkbtool program, which registers its commands with the shared CommandFactory
 * and then hands the command line to the inherited command handling. The static block runs when
 * the class is initialized, and the JVM does that before main runs, so every command is registered
 * before prepare sees the arguments. main prepares with the raw arguments, runs only if
 * preparation succeeds, and calls cleanup in all cases, even when prepare or run throws.
 */
package com.ralnoro.tools.qkb.hadoop;

import com.ralnoro.tools.qkb.AbstractCommand;
import com.ralnoro.tools.qkb.AnnotatedPrintStream;
import com.ralnoro.tools.qkb.CommandFactory;
import com.ralnoro.tools.qkb.command.Help;
import com.ralnoro.tools.qkb.command.IndexFile;
import com.ralnoro.tools.qkb.command.Pack;
import com.ralnoro.tools.qkb.hadoop.command.Checksum;
import com.ralnoro.tools.qkb.hadoop.command.Index;
import com.ralnoro.tools.qkb.hadoop.command.PackPush;
import com.ralnoro.tools.qkb.hadoop.command.Pull;
import com.ralnoro.tools.qkb.hadoop.command.Push;
import com.ralnoro.tools.qkb.hadoop.command.Sync;

public class QKBTool extends AbstractCommand 
{
    // static constructor - register the set of qkbtool commands
    static {
        CommandFactory.instance().register( new Checksum() );
        CommandFactory.instance().register( new Help() );
        CommandFactory.instance().register( new IndexFile() );
        CommandFactory.instance().register( new Pack() );
        CommandFactory.instance().register( new PackPush() );
        CommandFactory.instance().register( new Pull() );
        CommandFactory.instance().register( new Push() );

        // Qkbtool-specific commands
        CommandFactory.instance().register( new Index() );
        CommandFactory.instance().register( new Sync() );
    }

    public String getKeyword() 
    {
        return "qkbtool";
    }

    public String getUsage() 
    {
        return "<command> [<args>]";
    }

    public String getDescription() 
    {
        return "Performs QKB utility commands.";
    }

    public static void main(String[] args) throws Exception
    {
        QKBTool tool = new QKBTool();

        // Output goes through an AnnotatedPrintStream wrapped around standard output, and the same
        // stream is passed to prepare and run.
        AnnotatedPrintStream out = new AnnotatedPrintStream( System.out );
        try {
            if ( tool.prepare( args, out ) )
            {
                tool.run( out );
            }
        } finally {
            tool.cleanup();
        }
    }
}
