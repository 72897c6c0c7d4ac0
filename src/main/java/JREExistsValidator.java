/*
 * Validates a wizard field that names a Java runtime directory, accepting it only when a Java
 * executable is found there. validate runs three checks in order: the path must not lie in the
 * temp directory, must be an existing directory, and must contain the executable named by the
 * validator data, either directly or under bin. Each failed check ends in false, with a message
 * and selectField when a user interface exists. build registers the base validator class and the
 * file service the checks rely on.
 */
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.UserInputFieldValidator;

import java.io.File;
import java.io.IOException;

public class JREExistsValidator extends UserInputFieldValidator {

    public boolean validate() {

        try {
            // A ServiceException thrown anywhere in this try block skips to the generic
            // invalid-directory message that follows it.
            FileService fs = (FileService)getUserInterface().getWizard().getServices().getService("fileService");

            File tmpFile = new java.io.File( System.getProperty("java.io.tmpdir") );
            String tmpDir = null;
            try {
                // Canonicalizing resolves links and relative parts of the temp directory path; if
                // that throws an IOException, the absolute path is used instead, so the check
                // below always has a path to compare with.
                tmpDir = tmpFile.getCanonicalPath();
            } catch( IOException e ) {
                tmpDir = tmpFile.getAbsolutePath();
            }
            
            //-----
            
            String jrePath = resolveString( getField().getValue() );
            // Any path starting with the temp directory is rejected, even when Java is present
            // there. The test matches whole directory names, so a sibling such as "/tmp2" is not
            // rejected when the temp directory is "/tmp".
            if( jrePath.equals(tmpDir) || jrePath.startsWith(FileUtils.appendSeparator(tmpDir), 0) ) {

                String msg = "The location you specified contains a temporary copy of Java.  Please enter the location of a valid JRE.";
                if( getUserInterface() != null ) {
                    getUserInterface().displayUserMessage( 
                                        resolveString( getUserInterface().getWizard().getTitle() ),
                                        msg,
                                        4 );
                   
                    selectField();
                }
                
                return false;
            }
            
            //-----
            
            if( !fs.isDirectory( jrePath ) || !fs.fileExists( jrePath ) ) {
            
                // Reached when the path is missing or is not a directory; the localized message
                // gets jrePath as its only argument.
                String msg = LocalizedStringResolver.resolve( "com.installshield.wizardx.i18n.WizardXResources", 
                             "UserInputPanel.directoryExistsError", new String[] { jrePath } );

                if( getUserInterface() != null ) {
                    getUserInterface().displayUserMessage( 
                                        resolveString( getUserInterface().getWizard().getTitle() ),
                                        msg,
                                        4 );

                    selectField();
                }
                
                return false;
            }

            //-----

            String javaExe = resolveString( getField().getValidatorData() );

            // Example: jrePath "/opt/jre" with validator data "java" checks "/opt/jre/java" here,
            // then "/opt/jre/bin/java" below; the first hit returns true without the other check.
            String dirWithSep = FileUtils.appendSeparator( jrePath );
            if( fs.fileExists( dirWithSep + javaExe ) ) {
                return true;
            }

            dirWithSep = FileUtils.appendSeparator( FileUtils.appendSeparator( jrePath ) + "bin" );
            if( fs.fileExists( dirWithSep + javaExe ) ) {
                return true;
            }

            // Reached when neither candidate exists, even though the path itself passed the
            // directory check above.
            String msg = "Java was not found in the location you specified.  Please enter the location of a valid JRE.";
            
            if( getUserInterface() != null ) {
                getUserInterface().displayUserMessage( 
                                    resolveString( getUserInterface().getWizard().getTitle() ),
                                    msg,
                                    4 );

                selectField();
            }

            return false;
            
        } catch( ServiceException e ) {}
        
        // Only reached after a ServiceException, since every path inside the try returns.
        if( getUserInterface() != null ) {
            getUserInterface().displayUserMessage( 
                               resolveString( getUserInterface().getWizard().getTitle() ),
                               LocalizedStringResolver.resolve( "com.installshield.wizardx.i18n.WizardXResources", "UserInputPanel.invalidDirectory" ),
                               4 );
            selectField();
        }
        return false;
    }

    /**
     * Setup any required services and add additional files if necessary.
     */
    public void build(WizardBuilderSupport support) {
        // putRequiredService sits in the same try as putClass, so an IOException from putClass
        // also skips it and is dropped without logging.
        try {
            support.putClass( "com.installshield.wizardx.panels.UserInputFieldValidator" );
            support.putRequiredService( "fileService" );
        } catch( IOException e ) {}
    }
}
