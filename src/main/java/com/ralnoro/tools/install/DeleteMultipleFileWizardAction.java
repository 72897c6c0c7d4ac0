/*
 * Deletes each file listed in fileNames after resolving its name. build cancels the installer
 * build when the list is null or empty, and declares the file service the action needs.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.file.FileService;

public class DeleteMultipleFileWizardAction extends WizardAction
{
    private String[] fileNames = new String[0];

    public void setFileNames( String[] value )
    {
        fileNames = value;
    }

    public String[] getFileNames()
    {
        return fileNames;
    }

    public void execute( WizardBeanEvent evt )
    {
        String file = "";

        for ( int i = 0; i < fileNames.length; i++ )
        {
            // The try sits inside the loop, so a failure on one file is logged and the remaining
            // files are still processed. Names that do not exist are skipped silently.
            try
            {
                FileService fs = ( FileService )getService( "fileService" );
                file = resolveString( fileNames[i] );
                if ( fs.fileExists( file ) )
                    fs.deleteFile( file );
            }
            catch ( Exception e )
            {
                logEvent( this, "err", e.getMessage() );
            }
        }
    }

    public void build( WizardBuilderSupport builder )
    {
        if ( (fileNames == null) || (fileNames.length == 0) )
        {
            builder.logEvent( this, "err", "File Names property can not be null" );
            builder.setBuildCanceled( true );
        }

        builder.putRequiredService( "fileService" );
    }

}
