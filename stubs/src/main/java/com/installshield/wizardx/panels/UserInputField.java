package com.installshield.wizardx.panels;

/**
 * Stand-in for the wizard host (com.installshield): a field of a user input panel, its value, caption
 * and the data its validator checks against.
 */
public class UserInputField {
    private String value = "";
    private String caption = "";
    private String validatorData = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getValidatorData() {
        return validatorData;
    }

    public void setValidatorData(String validatorData) {
        this.validatorData = validatorData;
    }
}
