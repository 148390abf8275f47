/*
 * Hashes a string's UTF-8 bytes with SHA-256 into lowercase hex. It returns "" if hashing fails,
 * which includes a null string.
 */
package com.telratec.m.utils;

import java.security.MessageDigest;

public class SHAUtil {

	/**
	 * SHA-256，十六进制小写（64位）
	 */
	public static String SHA256(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
