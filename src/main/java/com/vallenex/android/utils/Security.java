package com.vallenex.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers.
 */
public final class Security {

	private Security() {
	}

	/**
	 * Digests the UTF-8 bytes of the text with the given algorithm (e.g. "SHA-1").
	 *
	 * @return the digest as lower-case hex
	 * @throws IllegalArgumentException when the platform has no such algorithm
	 */
	public static String Encrypt(String text, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Shift and mask take the high then the low nibble without sign extension and keep
				// leading zeros: byte 0x0A gives "0a", -1 gives "ff".
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
