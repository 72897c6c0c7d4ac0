package com.ralnoro.metadata.server;

import java.util.List;

/**
 * Stand-in for the vendor's metadata server: the XMLSelect search forms that the web-app
 * configuration code sends. {@code Type[cond][cond]} or {@code *[cond]}, or a bare condition; a
 * condition is {@code @Attr='v'}, {@code @Attr =: 'prefix'} (starts with; both ignore case) or an association path
 * {@code Assoc/Type[cond]/Assoc2/Type2[cond]}, joined with OR / and, grouped with ( ). A missing closing bracket at
 * the end is tolerated.
 */
final class XmlSelect {

	private final String text;
	private int pos;

	XmlSelect(String search) {
		text = search.trim();
	}

	boolean matches(MdObj o) {
		pos = 0;
		if (text.startsWith("@")) {
			return condition(o, true);
		}
		return step(o, true);
	}

	/** Type[cond]... at pos; evaluates on o when eval. */
	private boolean step(MdObj o, boolean eval) {
		String type = name();
		boolean ok = eval && null != o && MdServer.isA(o.type, type);
		skip();
		while (pos < text.length() && text.charAt(pos) == '[') {
			pos++;
			ok &= condition(o, ok);
			skip();
			if (pos < text.length() && text.charAt(pos) == ']') {
				pos++;
			}
			skip();
		}
		return ok;
	}

	/** term (OR|and term)* up to ']' or the end; 'and' binds tighter than OR. */
	private boolean condition(MdObj o, boolean eval) {
		boolean any = false;
		boolean all = true;
		while (true) {
			all &= term(o, eval && all);
			skip();
			if (keyword("and")) {
				continue;
			}
			any |= all;
			all = true;
			if (!keyword("or")) {
				return any;
			}
		}
	}

	private boolean term(MdObj o, boolean eval) {
		skip();
		if (text.charAt(pos) == '(') {
			pos++;
			boolean inner = condition(o, eval);
			expect(')');
			return inner;
		}
		if (text.charAt(pos) == '@') {
			pos++;
			String attr = name();
			skip();
			boolean startsWith = text.startsWith("=:", pos);
			pos += startsWith ? 2 : 1;
			skip();
			char quote = text.charAt(pos++);
			int end = text.indexOf(quote, pos);
			String value = text.substring(pos, end);
			pos = end + 1;
			String actual = null == o ? null : "Id".equals(attr) ? o.id : o.attr(attr);
			return eval && null != actual && (startsWith ? actual.toLowerCase().startsWith(value.toLowerCase()) : actual.equalsIgnoreCase(value));
		}
		return path(o, eval);
	}

	/** Assoc/Type[cond](/Assoc/Type[cond])*: some associated object matches the rest. */
	private boolean path(MdObj o, boolean eval) {
		String assoc = name();
		expect('/');
		int start = pos;
		List<MdObj> targets = eval && null != o ? o.assoc(assoc) : java.util.Collections.<MdObj> emptyList();
		boolean found = false;
		for (MdObj t : targets) {
			pos = start;
			if (step(t, true) && rest(t, true)) {
				found = true;
				break;
			}
		}
		pos = start;
		step(null, false);
		rest(null, false);
		return found;
	}

	private boolean rest(MdObj o, boolean eval) {
		if (pos < text.length() && text.charAt(pos) == '/') {
			pos++;
			return path(o, eval);
		}
		return eval;
	}

	private String name() {
		skip();
		int start = pos;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '*')) {
			pos++;
		}
		return text.substring(start, pos);
	}

	private boolean keyword(String word) {
		if (text.regionMatches(true, pos, word, 0, word.length()) && pos + word.length() < text.length()
				&& !Character.isLetterOrDigit(text.charAt(pos + word.length()))) {
			pos += word.length();
			return true;
		}
		return false;
	}

	private void expect(char c) {
		skip();
		if (pos >= text.length() || text.charAt(pos) != c) {
			throw new IllegalArgumentException("XMLSelect: '" + c + "' expected at " + pos + " in " + text);
		}
		pos++;
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}
}
