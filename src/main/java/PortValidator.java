/*
 * Validates a port field after resolving its value. Blank input, text that is not an int, and
 * numbers outside 1 to 65535 each yield false, with a message and a reselected field when a user
 * interface exists. build registers the base validator class and the file service.
 */
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizardx.panels.UserInputFieldValidator;

import java.io.IOException;

public class PortValidator extends UserInputFieldValidator {

    public boolean validate() {
        final String currentFieldValue = resolveString( getField().getValue() );

        if ( !currentFieldValue.equals("") && !currentFieldValue.trim().equals("") ) {
            try {
              // Integer.parseInt rejects surrounding spaces and values beyond int range, so " 80"
              // and "99999999999" both get the range message here rather than the blank one.
              Integer.parseInt( currentFieldValue );
            } catch( NumberFormatException e ) {
                if ( getUserInterface() != null ) {
                    getUserInterface().displayUserMessage(
                                        resolveString( getUserInterface().getWizard().getTitle() ),
                                        resolveString( getField().getCaption() ) + " You must enter a port number between 1 and 65535.  Please try again.",
                                        4 );
                    selectField();
                }
                return false;
            }
            // Both bounds are exclusive: "1" and "65535" pass, while "0", "-5" and "65536" parse
            // but fail here.
            if ( Integer.parseInt( currentFieldValue ) > 0 && Integer.parseInt( currentFieldValue ) < 65536 ) {
                return true;
            } else {
                if ( getUserInterface() != null ) {
                    getUserInterface().displayUserMessage(
                                        resolveString( getUserInterface().getWizard().getTitle() ),
                                        resolveString( getField().getCaption() ) + " You must enter a port number between 1 and 65535.  Please try again.",
                                        4 );
                    selectField();
                }
                return false;
            }
        } else {
            // Reached for empty or whitespace-only text after resolution.
            if ( getUserInterface() != null ) {
                getUserInterface().displayUserMessage( 
                                    resolveString( getUserInterface().getWizard().getTitle() ),
                                    resolveString( getField().getCaption() ) + " You must enter a port number.  Please try again.",
                                    4 );
                selectField();
            }
            return false;
        }
    }

    /**
     * Setup any required services and add additional files if necessary.
     */
    public void build( WizardBuilderSupport support ) {
        // An IOException from putClass is ignored and also skips the putRequiredService call.
        try {
            support.putClass( "com.installshield.wizardx.panels.UserInputFieldValidator" );
            support.putRequiredService( "fileService" );
        } catch( IOException e ) {}
    }
}
