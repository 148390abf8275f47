/*
 * Maps DownloadInfo objects to the six-column DOWNLOAD_INFO table for greenDAO. Static createTable
 * and dropTable manage the table. The two bindValues overloads copy an entity's fields into an
 * insert or update statement, and readKey and both readEntity forms read a cursor row back, column
 * by column in Properties order. A change to any column needs matching edits in Properties, the
 * CREATE statement, both bindValues bodies and both readEntity bodies.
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
 * DAO for table "DOWNLOAD_INFO".
 */
public class DownloadInfoDao extends AbstractDao<DownloadInfo, Long> {

    public static final String TABLENAME = "DOWNLOAD_INFO";

    /**
     * Properties of entity DownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the cursor offsets used in readEntity, and each statement bind index
         * below is its ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ThreadId = new Property(1, Long.class, "threadId", false, "THREAD_ID");
        public final static Property StartPos = new Property(2, Long.class, "startPos", false, "START_POS");
        public final static Property EndPos = new Property(3, Long.class, "endPos", false, "END_POS");
        public final static Property CompeleteSize = new Property(4, Long.class, "compeleteSize", false, "COMPELETE_SIZE");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
    }


    public DownloadInfoDao(DaoConfig config) {
        super(config);
    }

    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row; the other columns allow
        // NULL, which is how a null field is stored.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"THREAD_ID\" INTEGER," + // 1: threadId
                "\"START_POS\" INTEGER," + // 2: startPos
                "\"END_POS\" INTEGER," + // 3: endPos
                "\"COMPELETE_SIZE\" INTEGER," + // 4: compeleteSize
                "\"URL\" TEXT);"); // 5: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfo entity) {
        // Fields that are null are not bound, so the bindings are cleared first; a cleared slot
        // inserts NULL instead of the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindLong(2, threadId);
        }

        Long startPos = entity.getStartPos();
        if (startPos != null) {
            stmt.bindLong(3, startPos);
        }

        Long endPos = entity.getEndPos();
        if (endPos != null) {
            stmt.bindLong(4, endPos);
        }

        Long compeleteSize = entity.getCompeleteSize();
        if (compeleteSize != null) {
            stmt.bindLong(5, compeleteSize);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        // Same bindings as the DatabaseStatement overload, for greenDAO's path that uses an
        // Android SQLiteStatement; both bodies must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindLong(2, threadId);
        }

        Long startPos = entity.getStartPos();
        if (startPos != null) {
            stmt.bindLong(3, startPos);
        }

        Long endPos = entity.getEndPos();
        if (endPos != null) {
            stmt.bindLong(4, endPos);
        }

        Long compeleteSize = entity.getCompeleteSize();
        if (compeleteSize != null) {
            stmt.bindLong(5, compeleteSize);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
    }

    /** {@inheritdoc} */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL id column as a null key instead of whatever getLong would
        // return for it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from six consecutive columns starting at offset; with offset 3, id
        // comes from column 3 and url from column 8.
        DownloadInfo entity = new DownloadInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // threadId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // startPos
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // endPos
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // compeleteSize
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // url
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        // Refills an existing object in place with the same column order, so one DownloadInfo can
        // be reused across rows.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThreadId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStartPos(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEndPos(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCompeleteSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        // Stores the generated row id in the entity and returns it as the key, so an entity
        // inserted with a null id can afterwards be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DownloadInfo entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports DownloadInfo objects as changeable, matching the setters this DAO calls on them
        // after creation.
        return true;
    }

}
