/*
 * Collects picklist files by walking a directory tree recursively and keeping files whose path or
 * name passes the picklist filters. It also reads a picklist's entries through
 * MergePicklistTaskHelper into a map keyed by plugin name.
 */
package com.ralnoro.tools.installs.it.tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.ralnoro.tools.installs.it.tasks.MergePicklistTaskHelper.PicklistEntry;

/**
 * PicklistFilehandler is used to handle the picklist files.
 *
 */
public class PicklistFilehandler
    implements IPicklistFilehandler
{
    private static Logger log = Logger.getLogger( "com.ralnoro.tools.installs.it.tasks.PicklistFilehandler" );

    @Override
    public List<String> getAllPicklistsForDirectory( String directory )
    {
        List<String> picklists = new ArrayList<String>();
        File dir = new File( directory );
        if( dir.isDirectory() ) {
            File [] directoryList = dir.listFiles();
            if( directoryList == null ){
                // listFiles returns null when the directory cannot be read
                String msg = String.format("Warning,  unable to read directory %s",dir.getAbsolutePath());
                log.warn(msg);
                return picklists;
            }
            
            String MVAPicklistRootDir = "SASVersionedJarRepository"+File.separator+"picklist";
            String instqualToolBackupDirForStandalone = String.format("%s%s%s", "instqualtool", File.separator, ".backup");
            for( int i=0; i<directoryList.length; i++ ) {
                if( directoryList[ i ].isFile() ) {
                    // Any file whose path contains SASDeploymentManager is passed over.
                    if(directoryList[i].getPath().contains("SASDeploymentManager") ){
                        // picklists under SASDeploymentManager are skipped
                    }
                    else if(( 
                       (directoryList[ i ].getPath().contains(MVAPicklistRootDir)) || 
                       directoryList[ i ].getName().matches( "picklist" ) || 
                       directoryList[ i ].getName().matches( ".*.picklist" )) 
                       && directoryList[i].getPath().contains("installs") == false 
                       && directoryList[i].getPath().contains(instqualToolBackupDirForStandalone) == false ){
                         String pickListPath = directoryList[ i ].getAbsolutePath();
                         picklists.add( pickListPath );                           
                    }

                }
                else if( directoryList[ i ].canRead() && directoryList[ i ].isDirectory() ) {
                    List<String> morePicklists = getAllPicklistsForDirectory( directoryList[ i ].getAbsolutePath() );
                    picklists.addAll(  morePicklists );
                }
            }
        }
        else {
            String msg =  String.format( "Warning, directory %s does not exist!" , dir.getAbsolutePath() );
            log.warn( msg );
        }
        return picklists;
    }

    @Override
    public Map<String, PicklistEntry> getPicklistEntries( String picklist )
        throws IOException
    {
        InputStream inputStream = new FileInputStream( picklist );
        MergePicklistTaskHelper helper = new MergePicklistTaskHelper();
        // Parsing is left to MergePicklistTaskHelper.read, which returns entries keyed by plugin
        // name.
        return helper.read( inputStream );
    }

}
