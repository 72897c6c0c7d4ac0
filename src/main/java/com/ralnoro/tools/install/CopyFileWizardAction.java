package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.file.FileService;

/**
 * Use the FileService to copy a source file to a target file.
 */
public class CopyFileWizardAction 
    extends WizardAction {

    // information about the source file
    private String source = "";

    // information about the destination file
    private String destination = "";

    // constructor
    public CopyFileWizardAction() {
        super();
    }

    // set/get methods for source file property
    public void setSource( String source ) {
        this.source = source;
    }
    /**
     * Property values may hold placeholders; they stay unresolved until execute resolves them.
     */
    public String getSource() {
        return source;
    }

    // set/get methods for destination property
    public void setDestination( String destination ) {
        this.destination = destination;
    }
    public String getDestination() {
        return destination;
    }

    /**
     * code to be executed when the bean action is to be run.
     */
    public void execute( WizardBeanEvent evt ) {
        // get the file service
        try {
            // Any failure here, including a missing service or a failed copy, is only printed to
            // the error stream; execute returns normally and the wizard goes on.
            FileService fileService = (( FileService)getService("fileService") );
            // The copy call below passes true as its third argument to copyFile.
            String errorMsg = "";
            String logMsg = "";
            // do copy
            fileService.copyFile( resolveString( source ),
                                  resolveString( destination ),
                                  true
                                  );
        } catch ( Exception e ) {
            e.printStackTrace();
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
