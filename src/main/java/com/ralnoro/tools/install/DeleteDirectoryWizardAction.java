package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.file.FileService;

/**
 * Use the FileService to delete a directory.
 */
public class DeleteDirectoryWizardAction 
    extends WizardAction {

    // the directory to delete
    private String directory = "";

    // Delete only if the directory is empty
    private boolean onlyIfEmpty = true;

    // Delete contents of subdirectories, recursively
    private boolean deleteSubdirs = false;

    // constructor
    public DeleteDirectoryWizardAction() {
        super();
    }

    // set/get methods for directory property
    public void setDirectory( String directory ) {
        // The path may hold placeholders; it is resolved only when execute runs.
        this.directory = directory;
    }
    public String getDirectory() {
        return directory;
    }

    // set/get methods for delete only if empty property
    public void setOnlyIfEmpty( boolean onlyIfEmpty ) {
        // With the default true, a directory that still has contents is left in place.
        this.onlyIfEmpty = onlyIfEmpty;
    }
    public boolean getOnlyIfEmpty() {
        return onlyIfEmpty;
    }

    // Delete contents of subdirectories, recursively
    public void setDeleteSubdirs( boolean deleteSubdirs ) {
        // Defaults to false; it is passed straight to deleteDirectory with onlyIfEmpty.
        this.deleteSubdirs = deleteSubdirs;
    }
    public boolean getDeleteSubdirs() {
        return deleteSubdirs;
    }

    /**
     * code to be executed when the bean action is to be run.
     */
    public void execute( WizardBeanEvent evt ) {
        // perform the delete
        try {
            ( ( FileService )getService( "fileService" ) ).deleteDirectory( resolveString( directory ),
                                                                            onlyIfEmpty,
                                                                            deleteSubdirs);
        }
        catch( Exception e ) {
            // Errors are logged and swallowed, so a failed delete never stops the wizard; the
            // message may be null when the exception carries none.
            logEvent( this, "err", e.getMessage() );
        }
    }


    /**
     * build method. support is used for needed services
     */
    public void build( WizardBuilderSupport support ) {
        // make sure service exists
        support.putRequiredService( "fileService" );
    }

}
