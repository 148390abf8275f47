package com.prirelix.android.token.core_lib;

import android.database.SQLException;

/**
 * Callbacks through which KeyStore reports a database failure or a key id that is not stored.
 */
public interface KeyStoreEvents {
	/**
	 * The KeyStore methods that report here then return empty, null or -1 instead of throwing.
	 */
	void onSQLException(SQLException e);

	void onTokenNotFound(long key_id);
}
