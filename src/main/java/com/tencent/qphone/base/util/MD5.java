/*
 * Computes MD5 digests of strings, encoding the text as UTF-8 so the digest does not depend on the
 * platform's default charset.
 */
package com.tencent.qphone.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** The 16-byte MD5 digest of the string's UTF-8 bytes. */
	public static byte[] toMD5Byte(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so the checked exception is rethrown unchecked
			// instead of being declared.
			throw new IllegalStateException(e);
		}
	}
}
