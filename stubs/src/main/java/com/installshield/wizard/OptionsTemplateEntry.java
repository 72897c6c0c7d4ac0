package com.installshield.wizard;

/**
 * Stand-in for the wizard host (com.installshield): one entry of an options file template, a title,
 * its documentation and the option line.
 */
public class OptionsTemplateEntry {
    private final String title;
    private final String documentation;
    private final String value;

    public OptionsTemplateEntry(String title, String documentation, String value) {
        this.title = title;
        this.documentation = documentation;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getDocumentation() {
        return documentation;
    }

    public String getValue() {
        return value;
    }
}
