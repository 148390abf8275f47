package com.prirelix.android.token.core_lib;

/**
 * Settings a stored key uses to make its one-time passwords: seconds per time slice, number of
 * characters, the alphabet they are drawn from and whether a challenge is required.
 */
public interface DefaultOTPProps {
	/**
	 * Seconds per slice. OTPKey divides by it, so it must be positive.
	 */
	int getTimeSlice();

	int getOtpLen();

	String getOtpChars();

	boolean getChaMode();
}
