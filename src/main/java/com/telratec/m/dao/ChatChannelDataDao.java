/*
 * Maps ChatChannelData to the CHAT_CHANNEL_DATA table for greenDAO. It creates and drops the
 * table, binds an entity's fields into insert and update statements, and rebuilds entities from
 * cursor rows. The Properties ordinals, the column order in createTable, the bind indexes and the
 * cursor offsets all follow one order: the bind index is the ordinal plus one, and the cursor
 * column is the offset plus the ordinal. Adding or moving a column therefore means changing all
 * four places together. After an insert, the new row id is written back into the entity.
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
 * dao操作类，负责表的创建，删除
 */
public class ChatChannelDataDao extends AbstractDao<ChatChannelData, Long> {

    /**
     * The same name is written out literally in createTable and dropTable, so a rename must change
     * both.
     */
    public static final String TABLENAME = "CHAT_CHANNEL_DATA";

    /**
     * Properties of entity ChatChannelData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, a primary-key flag and the
         * column name. Only Id is the key, and it maps to SQLite's _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Channelid = new Property(1, long.class, "channelid", false, "CHANNEL_ID");

        public final static Property SrcRoleId = new Property(2, long.class, "srcRoleId", false, "SRC_ROLE_ID");
        public final static Property SrcRoleName = new Property(3, String.class, "srcRoleName", false, "SRC_ROLE_NAME");
        public final static Property SrcServerId = new Property(4, long.class, "srcServerId", false, "SRC_SERVER_ID");
        public final static Property DstRoleName = new Property(5, String.class, "dstRoleName", false, "DST_ROLE_NAME");
        public final static Property Game = new Property(6, String.class, "game", false, "GAME");
        public final static Property DstServerId = new Property(7, long.class, "dstServerId", false, "DST_SERVER_ID");

        public final static Property LastestDate = new Property(8, Long.class, "lastestDate", false, "LASTEST_DATE");
        public final static Property LastestMsg = new Property(9, String.class, "lastestMsg", false, "LASTEST_MSG");
        public final static Property UnreadCount = new Property(10, Integer.class, "unreadCount", false, "UNREAD_COUNT");
        /**
         * The helpers filter on this column equal to 1 to find guild channels.
         */
        public final static Property Type = new Property(11, Integer.class, "type", false, "TYPE");
    }


    public ChatChannelDataDao(DaoConfig config) {
        super(config);
    }

    public ChatChannelDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "CHAT_CHANNEL_DATA" (...), which does nothing when the table already exists. With false,
        // SQLite fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_CHANNEL_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHANNEL_ID\" INTEGER NOT NULL ," + // 1: channelid
                "\"SRC_ROLE_ID\" INTEGER NOT NULL ," + // 2: srcRoleId
                "\"SRC_ROLE_NAME\" TEXT NOT NULL ," + // 3: srcRoleName
                "\"SRC_SERVER_ID\" INTEGER NOT NULL ," + // 4: srcServerId
                "\"DST_ROLE_NAME\" TEXT NOT NULL ," + // 5: dstRoleName
                "\"GAME\" TEXT NOT NULL ," + // 6: game
                "\"DST_SERVER_ID\" INTEGER NOT NULL ," + // 7: dstServerId
                "\"LASTEST_DATE\" INTEGER," + // 8: lastestDate
                "\"LASTEST_MSG\" TEXT," + // 9: lastestMsg
                "\"UNREAD_COUNT\" INTEGER," + // 10: unreadCount
                "\"TYPE\" INTEGER);"); // 11: type
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_CHANNEL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatChannelData entity) {
        // Clearing first matters because the statement is reused. A null field below is skipped,
        // and without the clear it would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving slot 1 unbound passes NULL for _id, which lets SQLite assign a new id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getChannelid());
        stmt.bindLong(3, entity.getSrcRoleId());
        // Bound with no null check because the column is NOT NULL, so srcRoleName, dstRoleName and
        // game must be set before saving.
        stmt.bindString(4, entity.getSrcRoleName());
        stmt.bindLong(5, entity.getSrcServerId());
        stmt.bindString(6, entity.getDstRoleName());
        stmt.bindString(7, entity.getGame());
        stmt.bindLong(8, entity.getDstServerId());

        // Bind slots 9 to 12 stay NULL whenever their field is null.
        Long lastestDate = entity.getLastestDate();
        if (lastestDate != null) {
            stmt.bindLong(9, lastestDate);
        }

        String lastestMsg = entity.getLastestMsg();
        if (lastestMsg != null) {
            stmt.bindString(10, lastestMsg);
        }

        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            stmt.bindLong(11, unreadCount);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(12, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatChannelData entity) {
        stmt.clearBindings();

        Long id = entity.getId();

        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getChannelid());
        stmt.bindLong(3, entity.getSrcRoleId());
        stmt.bindString(4, entity.getSrcRoleName());
        stmt.bindLong(5, entity.getSrcServerId());
        stmt.bindString(6, entity.getDstRoleName());
        stmt.bindString(7, entity.getGame());
        stmt.bindLong(8, entity.getDstServerId());

        Long lastestDate = entity.getLastestDate();
        if (lastestDate != null) {
            stmt.bindLong(9, lastestDate);
        }

        String lastestMsg = entity.getLastestMsg();
        if (lastestMsg != null) {
            stmt.bindString(10, lastestMsg);
        }

        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            stmt.bindLong(11, unreadCount);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(12, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the cursor, and a NULL id reads as
        // null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatChannelData readEntity(Cursor cursor, int offset) {
        ChatChannelData entity = new ChatChannelData(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // channelId
                cursor.getLong(offset + 2), // srcRoleId
                cursor.getString(offset + 3), // srcRoleName
                cursor.getLong(offset + 4), // srcServerId
                cursor.getString(offset + 5), // dstRoleName
                cursor.getString(offset + 6), // game
                cursor.getLong(offset + 7), // dstServerId
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // lastestDate
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lastestMsg
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // unreadCount
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatChannelData entity, int offset) {
        // Refreshes an existing object in place from a row, using the same column positions as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannelid(cursor.getLong(offset + 1));
        entity.setSrcRoleId(cursor.getLong(offset + 2));
        entity.setSrcRoleName(cursor.getString(offset + 3));
        entity.setSrcServerId(cursor.getLong(offset + 4));
        entity.setDstRoleName(cursor.getString(offset + 5));
        entity.setGame(cursor.getString(offset + 6));
        entity.setDstServerId(cursor.getLong(offset + 7));
        entity.setLastestDate(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLastestMsg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUnreadCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatChannelData entity, long rowId) {
        // Stores the rowid SQLite assigned, so the same object can later be updated or deleted by
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatChannelData entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
