/*
 * Two static text helpers: an MD5 digest of a string's UTF-8 bytes encoded as Base64, and
 * lowercase hex encoding of a byte array.
 */
package com.zaldetor.core.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 加密工具
 */
public class EncryptUtil {

	/**
	 * MD5 摘要, 以 BASE64 文本返回.
	 */
	public static String encryptMd5(String source) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// The 16-byte digest becomes 24 Base64 characters ending in "==". The standard
			// alphabet can also produce '+' and '/'. A null source throws NullPointerException.
			return Base64.getEncoder().encodeToString(md5.digest(source.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字节数组转为十六进制文本.
	 */
	public static String byte2hexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops sign extension. For (byte) 0xA5 = −91, b >> 4 is −6 and & 0xf gives
			// 10, which is 'a'; b & 0xf gives 5. The result is "a5", with lowercase digits.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
