/*
 * Static helpers that read and write small settings through Android SharedPreferences, spread over
 * three preference files: "app_pref" holds the time correction, "app_version" holds the stored
 * version string, and "app_feature" holds the feature flags, update checkpoint, sign code and
 * lock-screen switch. Each getter opens its file on every call and falls back to a default when
 * the key is missing or holds a value of another type, logging the ClassCastException instead of
 * throwing. Each setter writes one key with a synchronous commit, so the value is on disk when the
 * call returns.
 */
package com.prirelix.android.token.core_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppSettings {
	
    // Shared Preferences
    public static final String PREF_NAME = "app_pref";
    public static final String PREF_SIGN_CODE = "sign_code";
    public static final String PREF_APP_VERSION = "app_version";
    public static final String PREF_APP_FEATURE = "app_feature";
    public static final String PREF_UPDATE_CHK_DATE = "chk_pts";
    public static final String PREF_ENABLE_LOCK_SCREEN = "enable_lock_screen";
    public static final String PREF_TIME_FIX = "time_fix";
    private static final String TAG = "AppSettings";
    
    /**
     * Returns the stored clock correction in seconds, or 0 both when nothing was stored and when
     * the key holds a non-int value.
     */
    public static int getTimeFixSeconds(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int delta = 0;
        try{
            delta = settings.getInt(PREF_TIME_FIX, 0);
        } catch (ClassCastException e) {
            Log.e(TAG, "getTimeFixSeconds ClassCastException", e);
        }
        return delta;
    }

    public static void setTimeFixSeconds(Context context, int delta) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_TIME_FIX, delta);
        // commit blocks until the write finishes, but its boolean result is discarded, so callers
        // never learn of a failed write.
        editor.commit();
    }

    
	/**
	 * Uses a separate preference file named like its key, so this value is not in PREF_NAME's
	 * file; a missing or mistyped entry yields an empty string, never null.
	 */
	public static String getAppVersion(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_APP_VERSION, Context.MODE_PRIVATE);
		String delta = "";
		try{
			delta = settings.getString(PREF_APP_VERSION, "");
		} catch (ClassCastException e) {
			Log.e(TAG, "ClassCastException", e);
		}
		return delta;
	}

    public static void setAppVersion(Context context, String delta) {
        SharedPreferences settings = context.getSharedPreferences(PREF_APP_VERSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_APP_VERSION, delta);
        editor.commit();
    }
    
    /**
     * Feature keys are chosen by the caller and share the "app_feature" file with the checkpoint,
     * sign code and lock-screen keys, so a feature key equal to one of those names would overwrite
     * it.
     */
    public static void setAppFeature(Context context, String key, boolean val) {
        SharedPreferences settings = context.getSharedPreferences(PREF_APP_FEATURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }
    
    /**
     * A key never written reads as true, the getBoolean default, while a key holding a non-boolean
     * reads as false because the exception leaves the initial value in place.
     */
    public static boolean getAppFeature(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREF_APP_FEATURE, Context.MODE_PRIVATE);
        boolean val = false;
        try{
            val = settings.getBoolean(key, true);
        } catch (ClassCastException e) {
            Log.e(TAG, "ClassCastException", e);
        }
        return val;
    }
    
    public static void setUpdateChkpoint(Context context, String chkPoint){
    	SharedPreferences settings = context.getSharedPreferences(PREF_APP_FEATURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_UPDATE_CHK_DATE, chkPoint);
        editor.commit();
    }
    
    /**
     * Returns null when no checkpoint was saved or when the stored value is not a string.
     */
    public static String getUpdateChkpoint(Context context){
    	String chkPoint = null;
    	SharedPreferences settings = context.getSharedPreferences(PREF_APP_FEATURE, Context.MODE_PRIVATE);
        try{
        	chkPoint = settings.getString(PREF_UPDATE_CHK_DATE, null);
        } catch (ClassCastException e) {
            Log.e(TAG, "ClassCastException", e);
        }
        return chkPoint;
    }
    
    public static void setSignCode(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREF_APP_FEATURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_SIGN_CODE, key);
        editor.commit();
    }
    
    public static String getSignCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_APP_FEATURE, Context.MODE_PRIVATE);
        String sign_code = null;
        try{
            sign_code= settings.getString(PREF_SIGN_CODE, null);
        } catch (ClassCastException e) {
            // Logged at info level rather than error, unlike the other getters; the result stays
            // null.
            Log.i(TAG, "ignored getSignCode ClassCastException", e);
        }
        return sign_code;
    }

    /**
     * The lock screen defaults to enabled: a missing key and a mistyped key both return true,
     * since enabled starts as true.
     */
    public static boolean getEnableLockScreen(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_APP_FEATURE, Context.MODE_PRIVATE);
        boolean enabled = true;
        try{
            enabled = settings.getBoolean(PREF_ENABLE_LOCK_SCREEN, true);
        } catch (ClassCastException e) {
            Log.e(TAG, "ClassCastException", e);
        }
        return enabled;
    }

    public static void setEnableLockScreen(Context context, boolean val) {
        SharedPreferences settings = context.getSharedPreferences(PREF_APP_FEATURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_ENABLE_LOCK_SCREEN, val);
        editor.commit();
    }

}
