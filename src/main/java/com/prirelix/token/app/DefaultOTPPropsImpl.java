/*
 * Supplies fixed one-time-password settings through a lazily created singleton: a time slice of
 * 30, six-character codes drawn from the ten decimal digits, and Cha mode switched off.
 */
package com.prirelix.token.app;

import com.prirelix.android.token.core_lib.DefaultOTPProps;

public class DefaultOTPPropsImpl implements DefaultOTPProps {
    static int s_otp_len;
    static String s_otp_chars;
    private static DefaultOTPPropsImpl instance;

    /**
     * The static length and character fields are filled only on this first call, so an instance
     * made through the package-private constructor before get() has run reports 0 and null.
     */
    public static DefaultOTPPropsImpl get() {
        if (instance == null) {
            instance = new DefaultOTPPropsImpl();
            s_otp_len = 6;
            s_otp_chars = "0123456789";
        }
        return instance;
    }

    DefaultOTPPropsImpl() {
    }

    @Override
    public int getTimeSlice() {
        return 30;
    }

    @Override
    public int getOtpLen() {
        return s_otp_len;
    }

    @Override
    public String getOtpChars() {
        return s_otp_chars;
    }

    @Override
    public boolean getChaMode() {
        return false;
    }

}
