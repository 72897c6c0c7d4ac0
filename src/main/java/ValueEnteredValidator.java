/*
 * Rejects a field whose value is empty or only whitespace, showing the caption plus a prompt and
 * reselecting the field when a user interface exists; the value is tested without resolveString.
 */
import com.installshield.wizardx.panels.UserInputFieldValidator;

public class ValueEnteredValidator extends UserInputFieldValidator
{
    public ValueEnteredValidator()
    {
    }


    public boolean validate() {
        String currentFieldValue = getField().getValue();

        if( (!currentFieldValue.equals("")) &&
            (!currentFieldValue.trim().equals("")) ) {

            return(true);

        } else {

            // Without a user interface the method returns false silently.
            if( getUserInterface() != null ) {
                getUserInterface().displayUserMessage( 
                    resolveString(getUserInterface().getWizard().getTitle()),
                    resolveString(getField().getCaption()) + " You must enter a value for this field.  Please try again.",
                    4 );

                    selectField();
            }
            return(false);
        }
    } 
}
