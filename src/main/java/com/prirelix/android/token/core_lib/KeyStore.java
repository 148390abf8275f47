package com.prirelix.android.token.core_lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The OTP keys of this device, kept in the SQLite database "keystore.dat", table "keys"
 * (_id, name = serial number, data = key secret). The selected key's id is kept in the
 * preferences handed to getCurrentKey/setSelectedKeyId.
 */
public class KeyStore {

	public interface KeyChangeListener {
		/** what 1: a key was added and key_id is its id. */
		void onKeyChanged(int what, long key_id);
	}

	public static final int KEY_ADDED = 1;
	private static final String DB_NAME = "keystore.dat";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "keys";
	private static final String PREF_SELECTED_KEY_ID = "selected_key_id";

	/**
	 * Static, so a listener hears about keys stored through any KeyStore instance. Nothing here
	 * removes a listener.
	 */
	private static final List<KeyChangeListener> sListeners = new ArrayList<KeyChangeListener>();

	private final Context mContext;
	private final KeyStoreEvents mEvents;

	public KeyStore(Context context, KeyStoreEvents events) {
		mContext = context;
		mEvents = events;
	}

	public static void registerKeyChangeListener(KeyChangeListener listener) {
		synchronized (sListeners) {
			// Null and duplicate registrations are ignored, so each listener hears an event once.
			if (listener != null && !sListeners.contains(listener)) {
				sListeners.add(listener);
			}
		}
	}

	public static void setSelectedKeyId(SharedPreferences settings, long key_id) {
		// commit writes synchronously, so the choice is saved before this returns.
		settings.edit().putLong(PREF_SELECTED_KEY_ID, key_id).commit();
	}

	private static void notifyKeyChanged(int what, long key_id) {
		List<KeyChangeListener> copy;
		synchronized (sListeners) {
			// Listeners are called on a copy outside the lock, so one may register another while
			// being notified.
			copy = new ArrayList<KeyChangeListener>(sListeners);
		}
		for (KeyChangeListener l : copy) {
			l.onKeyChanged(what, key_id);
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both columns are NOT NULL, so storing a null name or data fails in insertOrThrow.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, data BLOB NOT NULL)");
		}

		/**
		 * Only version 1 exists. Raising DB_VERSION leaves the existing table untouched.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private SQLiteDatabase open() {
		// Each call opens a new database, and every caller closes it when done.
		return new DbHelper(mContext).getWritableDatabase();
	}

	private List<OTPKey> query(String selection, String[] args, DefaultOTPProps props) {
		List<OTPKey> keys = new ArrayList<OTPKey>();
		SQLiteDatabase db = open();
		Cursor c = null;
		try {
			// Ordered by _id so the oldest key comes first. getCurrentKey picks its default from
			// this order.
			c = db.query(TABLE, new String[] { "_id", "name", "data" }, selection, args, null, null, "_id");
			while (c.moveToNext()) {
				keys.add(new OTPKey(c.getLong(0), c.getString(1), c.getBlob(2), props));
			}
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return keys;
	}

	/**
	 * Every stored key, oldest first; empty (after reporting) when the database fails.
	 */
	public List<OTPKey> getAllKeys(DefaultOTPProps props) {
		try {
			return query(null, null, props);
		} catch (SQLException e) {
			mEvents.onSQLException(e);
			return new ArrayList<OTPKey>();
		}
	}

	/**
	 * The key with this id, or null (reported through onTokenNotFound). A database failure is
	 * thrown to the caller.
	 */
	public OTPKey getKey(long key_id, DefaultOTPProps props) throws SQLException {
		List<OTPKey> keys = query("_id = ?", new String[] { String.valueOf(key_id) }, props);
		if (keys.isEmpty()) {
			mEvents.onTokenNotFound(key_id);
			return null;
		}
		return keys.get(0);
	}

	/**
	 * The key last selected; when none was selected yet, the first stored key becomes the selected
	 * one. Null when the store is empty.
	 */
	public OTPKey getCurrentKey(SharedPreferences settings, DefaultOTPProps props) throws SQLException {
		long selected = settings.getLong(PREF_SELECTED_KEY_ID, -1);
		// AUTOINCREMENT ids start at 1, so -1 (never set) falls through to the first key. A saved
		// id whose key is gone gives null through getKey, with no fallback.
		if (selected > 0) {
			return getKey(selected, props);
		}
		List<OTPKey> keys = query(null, null, props);
		if (keys.isEmpty()) {
			return null;
		}
		OTPKey key = keys.get(0);
		setSelectedKeyId(settings, key.getId());
		return key;
	}

	/**
	 * The key with this serial number, or null.
	 */
	public OTPKey getKeyByName(String name, DefaultOTPProps props) {
		try {
			List<OTPKey> keys = query("name = ?", new String[] { name }, props);
			return keys.isEmpty() ? null : keys.get(0);
		} catch (SQLException e) {
			mEvents.onSQLException(e);
			return null;
		}
	}

	/**
	 * Stores a key and tells the key-change listeners (what KEY_ADDED, the new id).
	 *
	 * @return the new id, or -1 when the database failed
	 */
	public long storeNewKey(DefaultOTPProps props, String name, byte[] data) {
		long id;
		SQLiteDatabase db = null;
		try {
			db = open();
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("data", data);
			// insertOrThrow makes a failed insert reach the catch instead of quietly returning -1.
			id = db.insertOrThrow(TABLE, null, values);
		} catch (SQLException e) {
			mEvents.onSQLException(e);
			return -1;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// Listeners hear only of successful inserts, after the database is closed.
		notifyKeyChanged(KEY_ADDED, id);
		return id;
	}
}
