/*
 * Accepts a password field only when its value holds some non-whitespace character; otherwise it
 * shows a message prefixed with the field caption and returns false.
 */
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizardx.panels.UserInputFieldValidator;

import java.io.IOException;

public class PasswordValidator extends UserInputFieldValidator {

    public PasswordValidator() {}

    public boolean validate() {
        final String currentFieldValue = getField().getValue();

        // Whitespace-only values such as three spaces trim to empty and fail; the value is not
        // resolved, so the raw text is tested.
        if ( !currentFieldValue.equals("") && !currentFieldValue.trim().equals("") ) {
            return true;
        } else {
            if ( getUserInterface() != null ) {
                getUserInterface().displayUserMessage(
                       resolveString( getUserInterface().getWizard().getTitle() ),
                       resolveString( getField().getCaption() ) + " You must enter a password.  Please try again.",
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
