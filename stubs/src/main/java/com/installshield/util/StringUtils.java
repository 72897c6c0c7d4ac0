package com.installshield.util;

/**
 * Stand-in for the wizard host (com.installshield): string helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isWhitespace(String text) {
        return text == null || text.trim().isEmpty();
    }
}
