package com.prirelix.android.token.core_lib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * Static helpers of the token core: hex, MD5, dates, versions, the password-protected key backup
 * file and the AES decryption of a key sent by the server.
 */
public class utils {
	private static final String TAG = "utils";

	/** Backup file: MAGIC, 16 bytes salt, 16 bytes IV, AES-256/CBC of FILE_CHECK + UTF-8 text. */
	private static final byte[] MAGIC = { 'O', 'T', 'P', 'B', 1 };
	/**
	 * Stored ahead of the text so loadFromFile can tell a wrong password. A wrong key must pass
	 * both the padding check and these four bytes.
	 */
	private static final byte[] FILE_CHECK = { 'O', 'K', 'E', 'Y' };
	/**
	 * The count is not stored in the file, so changing it makes existing backups unreadable.
	 */
	private static final int PBKDF2_ROUNDS = 4096;

	private static final String[] HTTP_DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss zzz",
			"EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy" };

	// ---------- text ----------

	public static boolean nonEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isNonEmptyStr(String s) {
		// Unlike nonEmpty, text of only whitespace counts as empty.
		return s != null && s.trim().length() > 0;
	}

	/** Upper-case hex of the bytes, two characters each. */
	public static String HexAsc(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Example: byte -1 becomes FF.
			sb.append(String.format(Locale.ENGLISH, "%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** Inverse of HexAsc; either case is accepted. Null when the text is not hex. */
	public static byte[] HexAscToBytes(String hex) {
		// Null, odd length or any non-hex character gives null, never a partial array. Empty text
		// gives an empty array.
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String getMD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes("UTF-8"));
			// HexAsc is upper-case, so this result is lowered. Any failure is logged and gives an
			// empty result.
			return HexAsc(d).toLowerCase(Locale.ENGLISH);
		} catch (Exception e) {
			Log.e(TAG, "md5", e);
			return "";
		}
	}

	/**
	 * Compares dotted version strings part by part as numbers ("3.10" > "3.9"); a missing part
	 * counts as 0 and non-digits are ignored. Negative, zero or positive like compareTo.
	 */
	public static int compareVersion(String v1, String v2) {
		// A null version reads as empty, and 1.2 equals 1.2.0.
		String[] a = (v1 == null ? "" : v1).split("\\.");
		String[] b = (v2 == null ? "" : v2).split("\\.");
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			long x = i < a.length ? versionPart(a[i]) : 0;
			long y = i < b.length ? versionPart(b[i]) : 0;
			if (x != y) {
				// Example: 3.10 against 3.9 compares 10 with 9 and returns 1.
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static long versionPart(String s) {
		// Only digits are kept, so 2b reads as 2.
		String digits = s.replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(digits);
		} catch (NumberFormatException e) {
			// Digits too long for a long count as the largest part instead of failing.
			return Long.MAX_VALUE;
		}
	}

	public static String genUserAgent() {
		return "OTPToken/1.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	// ---------- time ----------

	/** Parses an HTTP Date header (RFC 1123, RFC 850 or asctime form); null when none fits. */
	public static Date parseHttpDateString(String s) {
		if (s == null) {
			return null;
		}
		for (String fmt : HTTP_DATE_FORMATS) {
			// A new formatter per try, since SimpleDateFormat is not thread-safe. Locale.US lets
			// English day and month names parse on any device. Formats are tried in order, and the
			// first that parses wins.
			SimpleDateFormat f = new SimpleDateFormat(fmt, Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return f.parse(s.trim());
			} catch (ParseException e) {
				// next format
			}
		}
		return null;
	}

	/** The date moved by deltaSec seconds, in the given SimpleDateFormat pattern. */
	public static String timeToString(Date date, int deltaSec, String fmt) {
		return new SimpleDateFormat(fmt, Locale.getDefault())
				.format(new Date(date.getTime() + deltaSec * 1000L));
	}

	// ---------- device ----------

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** The currently selected key of the store, or null. */
	public static OTPKey getOTPKey(Context context, KeyStoreEvents kse, DefaultOTPProps props) {
		KeyStore ks = new KeyStore(context, kse);
		try {
			// The selected key id is kept in the "key_pref" preferences, mode 0 (private).
			return ks.getCurrentKey(context.getSharedPreferences("key_pref", 0), props);
		} catch (android.database.SQLException e) {
			kse.onSQLException(e);
			return null;
		}
	}

	/**
	 * Opens an APK with the package installer. With a checksum, the file's MD5 must match it
	 * first (case ignored); otherwise nothing is opened.
	 */
	public static void installApk(Context context, String path, String checksum) {
		File file = new File(path);
		if (nonEmpty(checksum)) {
			String md5 = fileMD5(file);
			// Compared ignoring case because fileMD5 gives upper-case hex. A read failure (null)
			// counts as a mismatch.
			if (md5 == null || !md5.equalsIgnoreCase(checksum)) {
				Log.e(TAG, "apk checksum mismatch: " + path);
				return;
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String fileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return HexAsc(md.digest());
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ---------- encryption ----------

	/**
	 * Decrypts a key the server sent: 16 bytes IV, then AES/CBC/PKCS7 under the one-time key.
	 * Null when it does not decrypt.
	 */
	public static byte[] Old_DecryptBytes(KeyParameter key, byte[] data) {
		// At least the IV plus one AES block, the smallest padded ciphertext.
		if (data == null || data.length < 32) {
			return null;
		}
		byte[] iv = Arrays.copyOfRange(data, 0, 16);
		// Example: 48 bytes give a 32-byte ciphertext after the IV, which decrypts to 16 to 31
		// bytes.
		return aes(false, key, iv, data, 16, data.length - 16);
	}

	private static byte[] aes(boolean encrypt, KeyParameter key, byte[] iv, byte[] in, int off, int len) {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		try {
			cipher.init(encrypt, new ParametersWithIV(key, iv));
			// getOutputSize is an upper bound. The copy below keeps only the bytes produced, which
			// drops the padding when decrypting.
			byte[] out = new byte[cipher.getOutputSize(len)];
			int n = cipher.processBytes(in, off, len, out, 0);
			n += cipher.doFinal(out, n);
			return Arrays.copyOf(out, n);
		} catch (InvalidCipherTextException e) {
			return null;
		} catch (RuntimeException e) {
			// Bad padding, a wrong key, or a bad IV or data length all give null instead of
			// throwing.
			return null;
		}
	}

	private static KeyParameter passwordKey(String pwd, byte[] salt) throws IOException {
		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA256Digest());
		gen.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(pwd.toCharArray()), salt, PBKDF2_ROUNDS);
		// 256 bits makes an AES-256 key.
		return (KeyParameter) gen.generateDerivedParameters(256);
	}

	/**
	 * Writes data encrypted under pwd (PBKDF2-SHA256, AES-256/CBC); the parent folders are made.
	 */
	public static void saveToFile(String path, String data, String pwd) throws IOException {
		SecureRandom rand = new SecureRandom();
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		// Fresh salt and IV on each save, so saving the same text twice gives different files.
		rand.nextBytes(salt);
		rand.nextBytes(iv);
		byte[] text = data.getBytes("UTF-8");
		byte[] plain = new byte[FILE_CHECK.length + text.length];
		System.arraycopy(FILE_CHECK, 0, plain, 0, FILE_CHECK.length);
		System.arraycopy(text, 0, plain, FILE_CHECK.length, text.length);
		byte[] enc = aes(true, passwordKey(pwd, salt), iv, plain, 0, plain.length);
		if (enc == null) {
			throw new IOException("encryption failed");
		}
		File file = new File(path);
		File dir = file.getParentFile();
		// Folders are made only when missing. Failing to make them is an IOException before any
		// file is opened.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// This order must match what loadFromFile reads: magic, salt, IV, ciphertext.
			out.write(MAGIC);
			out.write(salt);
			out.write(iv);
			out.write(enc);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads a file written by saveToFile. Null when pwd is wrong or the file is not such a file.
	 */
	public static String loadFromFile(String path, String pwd) throws IOException {
		byte[] all = readAll(new File(path));
		// Header is 5 magic bytes plus 16 salt plus 16 IV, so 37 bytes. A file with nothing after
		// it is rejected.
		int head = MAGIC.length + 32;
		if (all.length <= head || !Arrays.equals(Arrays.copyOf(all, MAGIC.length), MAGIC)) {
			return null;
		}
		byte[] salt = Arrays.copyOfRange(all, MAGIC.length, MAGIC.length + 16);
		byte[] iv = Arrays.copyOfRange(all, MAGIC.length + 16, head);
		// The key is derived with the salt read from the file, so the right password gives the
		// same key as at save time.
		byte[] plain = aes(false, passwordKey(pwd, salt), iv, all, head, all.length - head);
		// A wrong password usually fails the padding check (null). If the padding happens to pass,
		// the FILE_CHECK bytes catch it.
		if (plain == null || plain.length < FILE_CHECK.length
				|| !Arrays.equals(Arrays.copyOf(plain, FILE_CHECK.length), FILE_CHECK)) {
			return null;
		}
		return new String(plain, FILE_CHECK.length, plain.length - FILE_CHECK.length, "UTF-8");
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
