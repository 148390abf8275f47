package com.prirelix.android.token.core_lib;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One key of the KeyStore. It makes time-based one-time passwords: the time (epoch seconds) is
 * cut into slices of getTimeSlice() seconds, the slice number is signed with HMAC-SHA1 under the
 * key, and the dynamically truncated result is written with getOtpLen() characters of
 * getOtpChars() (6 decimal digits with DefaultOTPPropsImpl, as RFC 6238 does).
 */
public class OTPKey {

	/** The key data is not available in plain form. */
	public static class NeedDecrypt extends Exception {
		public NeedDecrypt() {
			super("key data is not decrypted");
		}
	}

	/** The key data could not be decrypted. */
	public static class DecryptError extends Exception {
		public DecryptError(String msg) {
			super(msg);
		}
	}

	/** A challenge was given to a key that works without one. */
	public static class ChallengeNotNeeded extends Exception {
		public ChallengeNotNeeded() {
			super("this key does not take a challenge");
		}
	}

	/** The key works in challenge mode and no challenge was given. */
	public static class NeedChallenge extends Exception {
		public NeedChallenge() {
			super("this key needs a challenge");
		}
	}

	private final long id;
	private final String name;
	private final byte[] keyData;
	private final DefaultOTPProps props;

	OTPKey(long id, String name, byte[] keyData, DefaultOTPProps props) {
		this.id = id;
		this.name = name;
		this.keyData = keyData;
		this.props = props;
	}

	/**
	 * Current time in epoch seconds, corrected by the offset that time correction stored.
	 */
	public static int effectiveCurrentOTPTime(Context context) {
		// The stored offset is added after the conversion to seconds and may be negative.
		return (int) (System.currentTimeMillis() / 1000L) + AppSettings.getTimeFixSeconds(context);
	}

	public long getId() {
		return id;
	}

	/**
	 * The serial number, or dflt when the key has none.
	 */
	public String getName(String dflt) {
		return utils.nonEmpty(name) ? name : dflt;
	}

	public int getTimeSlice() {
		return props.getTimeSlice();
	}

	public byte[] getKeyData() throws NeedDecrypt {
		if (keyData == null) {
			throw new NeedDecrypt();
		}
		// A copy, so callers cannot change the key this object holds.
		return keyData.clone();
	}

	/**
	 * Keys are kept in plain form in the store, so a key is usable as soon as it holds data.
	 */
	public boolean hasBeenDecrypted(Context context, boolean showError) throws DecryptError {
		// An empty array counts as not usable here, while getKeyData rejects only null.
		return keyData != null && keyData.length > 0;
	}

	/**
	 * @param challenge   null for time-based keys
	 * @param time        epoch seconds, usually effectiveCurrentOTPTime
	 * @param timeLeftOut if not null, [0] receives the seconds already spent in the current slice
	 */
	public String makeOTP(String challenge, int time, int[] timeLeftOut)
			throws ChallengeNotNeeded, NeedDecrypt, NeedChallenge {
		boolean chaMode = props.getChaMode();
		if (chaMode && challenge == null) {
			throw new NeedChallenge();
		}
		if (!chaMode && challenge != null) {
			throw new ChallengeNotNeeded();
		}
		byte[] key = getKeyData();
		int slice = props.getTimeSlice();
		// Example: time 1000 with 30-second slices gives counter 33, and 10 seconds already spent.
		long counter = time / slice;
		if (timeLeftOut != null && timeLeftOut.length > 0) {
			timeLeftOut[0] = time % slice;
		}
		byte[] msg;
		if (chaMode) {
			byte[] cha = challenge.getBytes();
			// The challenge bytes follow the 8 counter bytes, which the loop below fills.
			msg = new byte[8 + cha.length];
			System.arraycopy(cha, 0, msg, 8, cha.length);
		} else {
			msg = new byte[8];
		}
		// Counter written big-endian, most significant byte first, as HOTP does.
		for (int i = 7; i >= 0; i--) {
			msg[i] = (byte) (counter & 0xff);
			counter >>= 8;
		}
		byte[] hash;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			hash = mac.doFinal(msg);
		} catch (GeneralSecurityException e) {
			// The algorithm name is fixed, so only a key the Mac rejects ends here, as an
			// unchecked error.
			throw new IllegalStateException(e);
		}
		// The low 4 bits of the last byte pick an offset 0..15. In a 20-byte SHA-1 result,
		// offset+3 stays in bounds.
		int offset = hash[hash.length - 1] & 0x0f;
		// The top bit is masked, so the value is a non-negative 31-bit number.
		long bin = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		String chars = props.getOtpChars();
		int len = props.getOtpLen();
		char[] otp = new char[len];
		// Filled from the right in base chars.length. With ten digits and length 6 this is bin mod
		// 10^6, zero-padded, so 1234 becomes 001234.
		for (int i = len - 1; i >= 0; i--) {
			otp[i] = chars.charAt((int) (bin % chars.length()));
			bin /= chars.length();
		}
		return new String(otp);
	}
}
