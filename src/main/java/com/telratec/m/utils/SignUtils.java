/*
 * Computes the lowercase hex MD5 of a package's first signing certificate, either for an installed
 * package by name or for an apk file on disk. For a file it first asks the package manager, and if
 * that gives no signature it reads the certificate from the apk's v1 signature. Each path returns
 * null when no certificate is found or an error occurs.
 */
package com.telratec.m.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * apk 签名：返回签名证书的 MD5（十六进制），用于比较合成包与已安装包是否同一签名
 */
public class SignUtils {

	public static String getInstalledApkSignature(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				// Only the first signer is used; the result is 32 hex characters.
				return md5(info.signatures[0].toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getUnInstalledApkSignature(String apkPath) {
		try {
			// GlobalData.application must be set before this call, since no context is passed in.
			PackageInfo info = GlobalData.application.getPackageManager().getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (info != null && info.signatures != null && info.signatures.length > 0) {
				Signature signature = info.signatures[0];
				return md5(signature.toByteArray());
			}
			// 读不到时从 apk 的 v1 签名（META-INF）取证书
			Certificate cert = readJarCertificate(apkPath);
			if (cert != null) {
				return md5(cert.getEncoded());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Certificate readJarCertificate(String apkPath) throws Exception {
		JarFile jarFile = new JarFile(apkPath);
		try {
			byte[] buffer = new byte[8192];
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				// Directories and META-INF files are skipped because they hold the signature
				// itself and carry no certificates.
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				// 证书在条目读完后才可取得
				InputStream in = jarFile.getInputStream(entry);
				while (in.read(buffer) != -1) {
				}
				in.close();
				Certificate[] certs = entry.getCertificates();
				if (certs != null && certs.length > 0) {
					// The first signed entry's first certificate stands for the whole apk; an apk
					// with no signed entries yields null.
					return certs[0];
				}
			}
		} finally {
			jarFile.close();
		}
		return null;
	}

	private static String md5(byte[] bytes) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
