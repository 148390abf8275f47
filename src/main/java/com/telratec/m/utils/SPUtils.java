/*
 * Stores and reads single values in the private "share_data" preferences file. The typed
 * SharedPreferences method is picked from the runtime class of the value on write, and of the
 * default on read.
 */
package com.telratec.m.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，按值的类型选择存取方法
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSP(context).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type, such as Double, is stored as its toString text. A null is passed to
			// putString, which SharedPreferences treats as removing the key.
			editor.putString(key, object == null ? null : object.toString());
		}
		// apply updates memory at once and writes to disk in the background.
		editor.apply();
	}

	/**
	 * 读取的方法由默认值的类型决定：默认值为 Integer 时用 getInt，为 Long 时用 getLong，依此类推
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSP(context);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default, or one of another type such as Double, returns null without reading.
		// Reading a key with a default of a different type than it was stored with makes
		// SharedPreferences throw ClassCastException.
		return null;
	}

	public static void remove(Context context, String key) {
		getSP(context).edit().remove(key).apply();
	}
}
