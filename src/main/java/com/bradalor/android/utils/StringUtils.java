package com.bradalor.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Length counted as Weibo does: an ASCII character counts half, any other character (a Chinese
	 * one, say) counts one, and a half left over is rounded up. "ab" and "中" are 1, "abc" is 2.
	 * Null gives 0.
	 */
	public static int unicodeLength(String str) {
		if (str == null) {
			return 0;
		}
		int halves = 0;
		for (int i = 0; i < str.length(); ) {
			int codePoint = str.codePointAt(i);
			halves += codePoint < 0x80 ? 1 : 2;
			i += Character.charCount(codePoint);
		}
		return (halves + 1) / 2;
	}

	/**
	 * MD5 of the string's UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
