/*
 * Reports key-store problems to the user as long toasts: a database error is formatted into a
 * localized message, and a missing token shows a fixed message.
 */
package com.prirelix.token.app;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.widget.Toast;

import com.telratec.m.R;
import com.prirelix.android.token.core_lib.KeyStoreEvents;

public class KeyStoreEventsDefault implements KeyStoreEvents {
    Context m_context;

    public KeyStoreEventsDefault(Context context) {
        m_context = context;
    }

    // -------- public interface --------

    public void onSQLException(SQLException e) {
        Resources res = m_context.getResources();

        String fmt = res.getString(R.string.db_error_msg_fmt);
        // The exception is the single format argument, so db_error_msg_fmt must take exactly one
        // placeholder.
        String err_msg = String.format(fmt, e).toString();

        Toast.makeText(m_context, err_msg, Toast.LENGTH_LONG).show();
    }

    public void onTokenNotFound(long key_id) {
        Toast.makeText(m_context,
                R.string.token_obj_not_found, Toast.LENGTH_LONG).show();
    }

}
