/*
 * Hashes a non-null string's UTF-8 bytes with SHA-256 and returns the digest as hex text.
 */
package com.dalretra.book.c000000283824.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MdspUtil {

	/**
	 * SHA-256 of the UTF-8 bytes, as lower-case hex.
	 */
	public static String sha256Encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, so %02x prints two
				// digits; byte -1 becomes ff, and the 32 digest bytes give 64 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
