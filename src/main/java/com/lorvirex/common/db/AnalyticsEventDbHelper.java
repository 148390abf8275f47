/*
 * Creates a SQLite database at schema version 1 with a single analytics_event table, where each
 * row stores an event type and its data as non-null text under an auto-increment id.
 */
package com.lorvirex.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnalyticsEventDbHelper extends SQLiteOpenHelper{

    public AnalyticsEventDbHelper(Context context, String name) {
        // The application context is passed to the framework so the helper does not keep a
        // reference to an activity or other short-lived context.
        super(context.getApplicationContext(), name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // "if not exists" means the statement does nothing when the table is already present.
        sqLiteDatabase.execSQL("create table if not exists analytics_event(" +
                "_id integer primary key autoincrement," +
                "event_type text not null, " +
                "event_data text not null" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }
}
