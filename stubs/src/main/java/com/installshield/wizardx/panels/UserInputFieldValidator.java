package com.installshield.wizardx.panels;

import com.installshield.util.StringResolver;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;

/**
 * Stand-in for the wizard host (com.installshield): checks the value of a user input field when the
 * user leaves its panel; it tells the user through the wizard's user interface.
 */
public abstract class UserInputFieldValidator {
    private UserInputField field = new UserInputField();
    private WizardUI userInterface;
    private boolean fieldSelected;

    public abstract boolean validate();

    public UserInputField getField() {
        return field;
    }

    public void setField(UserInputField field) {
        this.field = field;
    }

    /** The wizard's user interface; null in a silent run. */
    public WizardUI getUserInterface() {
        return userInterface;
    }

    public void setUserInterface(WizardUI userInterface) {
        this.userInterface = userInterface;
    }

    public String resolveString(String text) {
        return new StringResolver().resolve(text);
    }

    /** Puts the input focus back on the field. */
    public void selectField() {
        fieldSelected = true;
    }

    public boolean isFieldSelected() {
        return fieldSelected;
    }

    public void build(WizardBuilderSupport support) {
    }
}
