package com.installshield.util;

/**
 * Stand-in for the wizard host (com.installshield): captions mark their mnemonic key with "&" before
 * it ("&Browse..."); "&&" is a plain "&".
 */
public class MnemonicString {

    private MnemonicString() {
    }

    public static String stripMn(String caption) {
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < caption.length(); i++) {
            char c = caption.charAt(i);
            if (c == '&' && i + 1 < caption.length()) {
                c = caption.charAt(++i);
            }
            plain.append(c);
        }
        return plain.toString();
    }
}
