/*
 * Reads a channel id from the installed apk's zip comment and caches it for the process. The
 * comment must end with the marker. The text before the marker is trimmed and returned as is when
 * no password is given; otherwise it is Base64-decoded and AES-decrypted with a key taken from the
 * password's SHA-256.
 */
package com.telratec.m.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 多渠道打包：渠道号写在 apk（zip）的注释里，格式为 内容 + "MCPT"。
 * 打包时给了口令的，内容为渠道号的 AES 加密（密钥取口令 SHA-256 的前16字节）再 Base64；否则为渠道号原文。
 */
public class MCPTool {

	private static final String MAGIC = "MCPT";

	private static String cachedChannel;

	/**
	 * @param password 打包时的口令，可为空
	 * @param defValue 读不到渠道号时的返回值
	 */
	public static String getChannelId(Context context, String password, String defValue) {
		// The first result is cached, even an empty one after a failure. Later calls therefore
		// neither reread the apk nor use their own password; only defValue can still change the
		// answer.
		if (cachedChannel == null) {
			cachedChannel = readChannel(context, password);
		}
		return TextUtils.isEmpty(cachedChannel) ? defValue : cachedChannel;
	}

	private static String readChannel(Context context, String password) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(context.getPackageCodePath());
			String comment = zipFile.getComment();
			if (comment == null || !comment.endsWith(MAGIC)) {
				return "";
			}
			// For example, a comment "abc MCPT" gives content "abc".
			String content = comment.substring(0, comment.length() - MAGIC.length()).trim();
			if (TextUtils.isEmpty(password)) {
				return content;
			}
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
			// Only the first 16 of the 32 digest bytes are kept, which gives an AES-128 key.
			byte[] key = new byte[16];
			System.arraycopy(digest, 0, key, 0, key.length);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			LogUtils.d("读取渠道号失败：" + e.getMessage());
			return "";
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
