/*
 * Handles the "wizardlocale" option. The requested locale is compared with the wizard's
 * comma-separated available locales, each written as language or language_country. On a match it
 * becomes the default locale. Otherwise the wizard is left to offer a choice when several locales
 * exist, or is fixed to the single one.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.CommandLineBean;
import com.installshield.wizard.CommandLineOption;
import com.installshield.wizard.Wizard;

import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleCommandOption extends CommandLineBean {

    public LocaleCommandOption() {
    }

    public CommandLineOption getOption() {
        return new CommandLineOption("wizardlocale");
    }

    public boolean execute(Wizard wizard,
        String
        [] parameters) {
        Locale defaultLocale = null;

        if (parameters.length > 0) {
            defaultLocale = parseLocaleString(parameters[0]);
        } else {
            // With no argument the locale is empty, and it never equals a parsed entry, because
            // every token has a non-empty language; control always falls through to the list-size
            // rule below.
            defaultLocale = new Locale("", "");
        }

        Locale[] availableLocales = getSupportedLocales(wizard);

        for (int i = 0; i < availableLocales.length; i++) {

            // Locale.equals compares language, country and variant, so "en" does not match an
            // available "en_US".
            if (defaultLocale.equals(availableLocales[i])) {
                wizard.setDefaultLocale(defaultLocale.toString());
                wizard.setLocaleSelectOption(4);
                // make sure the wizard doesn't show the locale selection panel
                // since we're overriding the default locale
                return true;
            }
        }

        StringTokenizer defaultLocaleTokenizer =
            new StringTokenizer(wizard.getAvailableLocales(), ",");
        int localeToken = defaultLocaleTokenizer.countTokens();
        Locale[] tempLocales = new Locale[localeToken];
        for (int i = 0; i < localeToken; i++) {
            tempLocales[i] = parseLocaleString(defaultLocaleTokenizer.nextToken());
        }
        // For example, "en,fr" gives two locales and select option 3, while "en" alone becomes the
        // default with option 4.
        if (localeToken > 1) {
            wizard.setLocaleSelectOption(3);
        } else {
            wizard.setDefaultLocale(tempLocales[0].toString());
            wizard.setLocaleSelectOption(4);
        }
        return true;
    }

    private Locale[] getSupportedLocales(Wizard wizard) {
        StringTokenizer localeTokenizer =
            new StringTokenizer(wizard.getAvailableLocales(), ",");
        int locales = localeTokenizer.countTokens();
        Locale[] supportedLocales = new Locale[locales];

        for (int i = 0; i < locales; i++) {
            supportedLocales[i] = parseLocaleString(localeTokenizer.nextToken());
        }
        return supportedLocales;
    }

    /**
     * Splits on underscores and uses at most two tokens. For example, "en_US_x" gives language
     * "en" and country "US". A string that is empty or only underscores makes nextToken throw
     * NoSuchElementException.
     */
    private Locale parseLocaleString(String localeString) {
        StringTokenizer st = new StringTokenizer(localeString, "_");
        String language = st.nextToken();

        Locale locale = null;

        if (st.hasMoreTokens()) {
            String country = st.nextToken();
            locale = new Locale(language, country);
        } else {
            locale = new Locale(language);
        }
        return locale;
    }

    public boolean getEarlyExecution() {
        return true;
    }
}
