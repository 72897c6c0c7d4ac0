package com.ralnoro.tools.qkb.model;

/**
 * Definition kinds, keyed by the tag prefix used in QKB files.
 */
public enum QKBDefinitionType {
	/**
	 * Case definition.
	 */
	CASE("Caseorithm", "Case", null),
	
	/**
	 * Extract definition.
	 */
	EXTRACT("Extractorithm", "Extraction", null),
	
	/**
	 * Gender definition.
	 */
	GENDER("Gendorithm", "Gender", null),
	
	/**
	 * Identification definition.
	 */
	IDENT("Identorithm", "Identification", null),
	
	/**
	 * Identification definition (version 8). Normalized to the {@link #IDENT} type.
	 */
	IDENT_V8("Identorithm V8", "Identification", IDENT),
	
	/**
	 * Language guess definition.
	 */
	LANGUESS("Langorithm", "Language Guess", null),
	
	/**
	 * Locale guess definition.
	 */
	LOCGUESS("Guessorithm", "Locale Guess", null),
	
	/**
	 * Match definition.
	 */
	MATCH("Matchorithm", "Match", null),
	
	/**
	 * Parse definition.
	 */
	PARSE("Parsorithm", "Parse", null),
	
	/**
	 * Pattern analysis definition.
	 */
	PATTERN("Pattern Analysis Def", "Pattern", null),
	
	/**
	 * Standardization definition.
	 */
	STDZN("Standorithm", "Standardization", null);
	
	/**
	 * The XML tag value associated with this definition type.
	 */
	final public String tag;
	
	/**
	 * The user-friendly name associated with this definition type.
	 */
	final public String name;
	
	/**
	 * Non-null value if this definition type's functionality is equivalent to the normalized value.
	 */
	final public QKBDefinitionType normalizedType;
	
	/**
	 * Retrieve a QKBDefinitionType instance by parsing a tag string.
	 * @param t The tag value (from the QKB file)
	 * @return The QKBDefinitionType it resolves to or null if no matches found.
	 */
	public static QKBDefinitionType fromTag(String t) {
		// Throws on a null tag.
		String tUpper = t.toUpperCase();
		// Matching is a case-insensitive prefix test in declaration order, so the first prefix
		// that fits wins; IDENT's "Identorithm" also prefixes "Identorithm V8", so IDENT_V8 is
		// never returned here. New types with overlapping tags must be ordered with this in mind.
		for(QKBDefinitionType q : QKBDefinitionType.values()) {
			String qUpper = q.tag.toUpperCase();
			if(tUpper.startsWith(qUpper)) {
				return q;
			}
		}
		return null;
	}
	
	/**
	 * Returns the tag value associated with the type.
	 * @see java.lang.Enum#toString()
	 */
	public String toString() { return tag; }
	
	/**
	 * Initialize the definition type.
	 * @param t The QKB tag value.
	 * @param n The friendly name value.
	 * @param norm The normalized type value.
	 */
	QKBDefinitionType(String t, String n, QKBDefinitionType norm) {
		// normalizedType may only point to a constant declared earlier, since later ones are not
		// yet built.
		tag = t;
		name = n;
		normalizedType = norm;
	}
}
