package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the maker's password encoding library (not available), of its own design: an
 * encoded password is "{key}" followed by the Base64 of its UTF-8 bytes, each XOR-ed with the
 * bytes of the key in turn. decode reverses encode; text without a "{key}" prefix is taken as a
 * plain password and returned as it is.
 */
public class SasPasswordString {

	/** The key that encode(String) uses. */
	public static final String DEFAULT_KEY = "sas002";

	public static String encode(String password) throws Exception {
		return encode(DEFAULT_KEY, password);
	}

	public static String encode(String key, String password) throws Exception {
		return "{" + key + "}" + Base64.getEncoder().encodeToString(mask(key, password.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decode(String encoded) throws Exception {
		if (encoded == null || !encoded.startsWith("{") || encoded.indexOf('}') < 0) {
			return encoded;
		}
		String key = encoded.substring(1, encoded.indexOf('}'));
		byte[] bytes = Base64.getDecoder().decode(encoded.substring(encoded.indexOf('}') + 1));
		return new String(mask(key, bytes), StandardCharsets.UTF_8);
	}

	private static byte[] mask(String key, byte[] bytes) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			out[i] = (byte) (bytes[i] ^ (k.length == 0 ? 0 : k[i % k.length]));
		}
		return out;
	}
}
