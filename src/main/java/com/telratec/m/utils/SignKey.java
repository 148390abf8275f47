/*
 * Supplies app ids and per-service keys for signing requests, registers share platform keys with
 * Umeng, and encrypts local strings. Signing is HMAC-SHA1 over the UTF-8 data, with the debug or
 * release key chosen by the caller's flag. Encryption is AES/ECB/PKCS5 under a 16-byte key cut
 * from the SHA-256 of a fixed passphrase, so AESEncrypt and AESDecrypt round-trip only under that
 * same key.
 */
package com.telratec.m.utils;

import android.util.Base64;

import com.umeng.socialize.PlatformConfig;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 应用的 appId、签名密钥与本地数据加密
 * <p>
 * The original values are not in the sources; every id, secret and key below is a plain
 * placeholder of this build, to be replaced with the real ones of a release.
 */
public class SignKey {

	/** 本地账号数据的加密口令（AES-128，密钥取其 SHA-256 的前16字节） **/
	private static final String LOCAL_AES_SECRET = "telratec-local-account-key";

	private static final String ACCOUNT_APP_ID = "ACCOUNT_APP_ID";
	private static final String ACCOUNT_SECRET = "ACCOUNT_APP_SECRET";
	private static final String ACCOUNT_DEBUG_SECRET = "DEBUG_ACCOUNT_APP_SECRET";

	private static final String SNS_APP_ID = "SNS_APP_ID";
	private static final String SNS_SECRET = "SNS_APP_SECRET";
	private static final String SNS_DEBUG_SECRET = "DEBUG_SNS_APP_SECRET";

	private static final String PUSH_SECRET = "PUSH_APP_SECRET";
	private static final String PUSH_DEBUG_SECRET = "DEBUG_PUSH_APP_SECRET";

	/**
	 * 友盟分享各平台的 appId / appKey
	 */
	public static void configUmengPaltform() {
		// Sets the id and key pair for each of three share platforms.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APPID", "YOUR_WEIXIN_APPSECRET");
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APPKEY", "YOUR_WEIBO_APPSECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APPID", "YOUR_QQ_APPKEY");
	}

	public static String getAccountAppId() {
		return ACCOUNT_APP_ID;
	}

	public static String getSNSAppId() {
		return SNS_APP_ID;
	}

	/**
	 * 账号接口签名：HMAC-SHA1(参数串 + ":" + 接口名)，十六进制小写
	 */
	public static String getAccountSign(String data, boolean debug) {
		// The flag only selects the key. The data is signed as given, and the result is 40 hex
		// characters.
		return hmacSha1(debug ? ACCOUNT_DEBUG_SECRET : ACCOUNT_SECRET, data);
	}

	public static String getSNSSign(String data, boolean debug) {
		return hmacSha1(debug ? SNS_DEBUG_SECRET : SNS_SECRET, data);
	}

	public static String getPushSign(String data, boolean debug) {
		return hmacSha1(debug ? PUSH_DEBUG_SECRET : PUSH_SECRET, data);
	}

	/**
	 * AES 加密，输出 Base64
	 */
	public static String AESEncrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getLocalKey());
		byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
		// For example, 5 bytes of input pad to one 16-byte block, which Base64 turns into 24
		// characters without line breaks.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * AES 解密 AESEncrypt 的结果
	 */
	public static String AESDecrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getLocalKey());
		// Input not produced by AESEncrypt under this key is likely to fail the padding check, and
		// that exception reaches the caller.
		byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, "UTF-8");
	}

	/**
	 * The key is derived anew on each call; the same passphrase always yields the same key.
	 */
	private static SecretKeySpec getLocalKey() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(LOCAL_AES_SECRET.getBytes("UTF-8"));
		byte[] key = new byte[16];
		System.arraycopy(digest, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	private static String hmacSha1(String secret, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
			byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Unlike the AES methods, signing failures are not thrown: the trace is printed and an
			// empty signature is returned.
			e.printStackTrace();
			return "";
		}
	}
}
