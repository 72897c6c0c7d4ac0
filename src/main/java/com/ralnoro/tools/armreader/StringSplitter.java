package com.ralnoro.tools.armreader;

/**
 * Fast application-specific splitter with static maximum number of elements.<br>
 * NOTE: This implementation should not be used by more than one thread.<br>
 * We allocated the tokens[] array only once for performance, rather than new String[] on every single call.
 */
public class StringSplitter {

	private static final int MAX_TOKENS = 16;
	
	//Efficiency: Allocate these just once!
	private String[] tokens = new String[MAX_TOKENS];
	
	private char splitChar;

	/**
	 * Disallow outside instantiation.
	 * 
	 * @param splitChar the character to split around
	 */
	private StringSplitter(char splitChar) {
		this.splitChar = splitChar;
	}

	/**
	 * Split string into array.
	 * 
	 * @param string String to split into tokens
	 * @return the token array
	 */
	public String[] split(String string) {
		
		int pos = 0, next, numTokens = 0;
		// The test is > 0, not >= 0, so a separator at index 0 is not a split point: ",a" gives
		// one token ",a".
		while ((next = string.indexOf(splitChar, pos)) > 0 && numTokens < MAX_TOKENS - 1) {
			// At most 15 splits are made; everything after the 15th separator stays in the 16th
			// token.
			tokens[numTokens++] = string.substring(pos, next);
			pos = next + 1;
		}
		
		// Store last token.
		tokens[numTokens++] = string.substring(pos);

		// Return correct-sized array.
		String newTokens[] = new String[numTokens];
		// The shared buffer is copied out, so callers get their own array; split itself must still
		// be used by one thread at a time.
		System.arraycopy(tokens, 0, newTokens, 0, numTokens);
		return newTokens;
	}

	/**
	 * Create a splitter to split on the specified character.
	 * 
	 * @param chars the character to split around
	 * @return the splitter object
	 */
	public static StringSplitter compile(char chars) {
		return new StringSplitter(chars);
	}
}
