package com.ralnoro.swing.visuals.util;

import java.awt.event.KeyEvent;

/**
 * Stand-in for the maker's Swing helper library (not available): the label helpers that the
 * wizard views call. A label marks its mnemonic with '&' before the letter, as in "&Next";
 * "&&" stands for a plain '&'.
 */
public class Util {

	/** The label as shown: the mnemonic marker removed ("&Next" gives "Next"). */
	public static String getLabelWithoutMnemonic(String label) {
		if (label == null) return null;
		StringBuilder sb = new StringBuilder(label.length());
		for (int i = 0; i < label.length(); i++) {
			char c = label.charAt(i);
			if (c == '&' && i + 1 < label.length()) {
				c = label.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** Index of the mnemonic letter in the label as shown, -1 when it has none. */
	public static int getDisplayedMnemonicIndex(String label) {
		if (label == null) return -1;
		int shown = 0;
		for (int i = 0; i < label.length(); i++) {
			if (label.charAt(i) == '&' && i + 1 < label.length()) {
				if (label.charAt(i + 1) != '&') return shown;
				i++;
			}
			shown++;
		}
		return -1;
	}

	/** Key code of the mnemonic letter (for setMnemonic), KeyEvent.VK_UNDEFINED when it has none. */
	public static int getDisplayedMnemonic(String label) {
		int index = getDisplayedMnemonicIndex(label);
		if (index < 0) return KeyEvent.VK_UNDEFINED;
		return KeyEvent.getExtendedKeyCodeForChar(getLabelWithoutMnemonic(label).charAt(index));
	}

	/** The label as shown, without a trailing colon, for use inside a message. */
	public static String getDisplayLabel(String label) {
		String text = getLabelWithoutMnemonic(label);
		if (text == null) return null;
		text = text.trim();
		return text.endsWith(":") ? text.substring(0, text.length() - 1).trim() : text;
	}
}
