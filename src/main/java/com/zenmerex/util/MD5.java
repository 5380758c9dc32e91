/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex digits.
 */
package com.zenmerex.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密
 */
public class MD5 {

	/** 返回文本(UTF-8)的32位小写十六进制MD5值 */
	public static String encodeByMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The text is encoded as UTF-8 before hashing, so the same text gives the same digest
			// on any device, but null text throws a NullPointerException.
			byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The shift and mask take the high four bits as an unsigned value even for
				// negative bytes; for byte 0xAB this appends 'a' and the next line appends 'b'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this branch is not expected to
			// run.
			throw new RuntimeException(e);
		}
	}
}
