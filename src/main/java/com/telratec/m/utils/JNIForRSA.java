package com.telratec.m.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 提交给活动、弹幕与游戏服务接口的数据用 RSA 公钥加密
 * <p>
 * The library this class is named after is not in the sources, so the encryption is done in
 * Java. The public key below is a 2048-bit key made for this build (its private half goes to the
 * local test server only); a release puts its server's public key here.
 */
public class JNIForRSA {

	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqQtn24+y2RKwJmaP7PoN5mYLKuvWsDS/vhNkjn868G5qhGBCYXmegpbrlY+TOrr20jaqxLKtXdmTC3MxwRIKnTCpOZZEgWezInj5fAFNcon9sNS9AvVKQWCPCAB6g0u5OcPo1bD7glBUuS9/xjQWHoPkmvxiPGsZWv5oJDh42kOmHHFlJqyF3GoVY88UsA3lcxSpemxfydKsvpdmaQUDe3znK9KIthAAZE36EUbLjVl9Bw4YIctuQ7etj6M81WTuEHge/rrRpuUAlOThjwzKVpj1f75USSyQ6Xa5dVxrzJGd4klLZx9lQ47v+15QOZe65yE9TAzM67w4+SrGMWbY5wIDAQAB";

	/** 2048 位密钥、PKCS#1 填充时每块明文最多 245 字节 **/
	private static final int MAX_ENCRYPT_BLOCK = 245;

	private static JNIForRSA instance;

	private PublicKey mPublicKey;

	private JNIForRSA() {
	}

	public static synchronized JNIForRSA getInstance() {
		if (instance == null) {
			instance = new JNIForRSA();
		}
		return instance;
	}

	/**
	 * 分块加密 UTF-8 明文，各块密文依次拼接后 Base64 输出；失败时返回空串
	 */
	public String encrypt(String data) {
		try {
			if (mPublicKey == null) {
				byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
				// Parsed once and kept for later calls.
				mPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			}
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
			byte[] plain = data.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Example: 600 bytes give blocks of 245, 245 and 110, which encrypt to 3 x 256 = 768
			// bytes, or 1024 Base64 characters. Empty input gives no blocks and so "".
			for (int offset = 0; offset < plain.length; offset += MAX_ENCRYPT_BLOCK) {
				int len = Math.min(MAX_ENCRYPT_BLOCK, plain.length - offset);
				out.write(cipher.doFinal(plain, offset, len));
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Failure gives the same "" as empty input.
			return "";
		}
	}
}
