/*
 * Checks that a confirmation field is not blank and matches, character for character, the string
 * obtained by resolving the field's validator data. Each failure shows a message and reselects the
 * field when a user interface is present.
 */
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizardx.panels.UserInputFieldValidator;

import java.io.IOException;

public class PasswordEnteredValidator extends UserInputFieldValidator {

    public PasswordEnteredValidator() {}

    public boolean validate() {
        final String currentFieldValue = getField().getValue();
        // Only the comparison value goes through resolveString; the field's own value is compared
        // as entered.
        final String comparisonValue   = resolveString( getField().getValidatorData() );

        if ( !currentFieldValue.equals("") && !currentFieldValue.trim().equals("") ) {
            // The match is exact and case-sensitive, so "Secret " differs from "Secret".
            if ( !currentFieldValue.equals(comparisonValue) ) {
                if ( getUserInterface() != null ) {
                    getUserInterface().displayUserMessage( 
                            resolveString( getUserInterface().getWizard().getTitle() ),
                            "The password and the confirmed password entered do not match.  Please re-enter the password.",
                            4 );
                    selectField();
                }
                return false; 
            }
            return true;
        } else {
            // Blank or whitespace-only input gets this message rather than the mismatch one,
            // prefixed with the resolved field caption.
            if ( getUserInterface() != null ) {
                getUserInterface().displayUserMessage( 
                       resolveString( getUserInterface().getWizard().getTitle() ),
                       resolveString( getField().getCaption() ) + " You must confirm your password.  Please try again.",
                      4 );
                selectField();
            }
            return false;
        }
    } 

    public void build(WizardBuilderSupport support) {
        try {
            support.putClass( "com.installshield.wizardx.panels.UserInputFieldValidator" );
        } catch( IOException e ) {}
    }
}
