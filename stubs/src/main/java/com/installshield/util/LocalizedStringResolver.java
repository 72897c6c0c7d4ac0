package com.installshield.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the wizard host (com.installshield): a message of a resource bundle, with {0}... filled
 * from the arguments. A missing bundle or key gives the key itself.
 */
public class LocalizedStringResolver {

    private LocalizedStringResolver() {
    }

    public static String resolve(String bundle, String key) {
        return resolve(bundle, key, new String[0]);
    }

    public static String resolve(String bundle, String key, String[] arguments) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), (Object[]) arguments);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
