/*
 * Maps DraftData objects to the DRAFT_DATA table for greenDAO, keyed by a text id rather than a
 * row id. Static createTable and dropTable manage the table, the bindValues overloads fill
 * statements from an entity, and readKey and readEntity read a cursor row back in Properties
 * order. Because the caller supplies the key, updateKeyAfterInsert leaves the entity untouched and
 * returns its own id.
 */
package com.telratec.m.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DRAFT_DATA".
 */
public class DraftDataDao extends AbstractDao<DraftData, String> {

    public static final String TABLENAME = "DRAFT_DATA";

    /**
     * Properties of entity DraftData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Unlike the row-id tables, the key column is named ID and holds text; each ordinal is a
         * cursor offset and is one less than the bind index.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
    }


    public DraftDataDao(DaoConfig config) {
        super(config);
    }

    public DraftDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOT NULL on ID means an insert with a null id fails in SQLite rather than getting a
        // generated key.
        db.execSQL("CREATE TABLE " + constraint + "\"DRAFT_DATA\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ACCOUNT\" TEXT," + // 1: account
                "\"TIME\" INTEGER," + // 2: time
                "\"DATA\" TEXT);"); // 3: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRAFT_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DraftData entity) {
        // Cleared before binding so that a null account, time or data becomes NULL instead of
        // keeping values from the statement's last use.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DraftData entity) {
        // Same mapping for the SQLiteStatement path; keep both overloads identical.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
    }

    /** {@inheritdoc} */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a string, matching the String key type this DAO declares.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DraftData readEntity(Cursor cursor, int offset) {
        // Reads four consecutive columns from offset; with offset 0, id is column 0, account 1,
        // time 2 and data 3.
        DraftData entity = new DraftData( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // time
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // data
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DraftData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(DraftData entity, long rowId) {
        // SQLite's rowId is ignored because it is not this table's key; the text id the caller set
        // is returned unchanged.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DraftData entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
