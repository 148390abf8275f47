/*
 * Sets the static hasChange flag whenever the observed content reports a change, through either
 * onChange overload. No code in this class clears it, so readers must reset it themselves.
 */
package com.telratec.m;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public class SmsObserver extends ContentObserver {

	public static boolean hasChange = false;
	
	public SmsObserver(Handler handler) {
		super(handler);
	}

	@SuppressLint("NewApi")
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		hasChange = true;
	}

	@Override
	public void onChange(boolean selfChange) {
		hasChange = true;
		super.onChange(selfChange);
	}
}
