/*
 * Maps ChatMsgData objects to rows of the CHAT_MSG_DATA SQLite table under greenDAO. Properties
 * fixes each field's position and column name, and createTable writes the columns in that same
 * order. bindValues copies an entity into statement parameters 1 to 14, and the readEntity methods
 * copy cursor columns offset+0 to offset+13 back into an entity. The Long id is the key: it is
 * read from the row, written back to the entity after an insert, and returned by getKey for
 * caching and updates.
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
 * DAO for table "CHAT_MSG_DATA".
 */
public class ChatMsgDataDao extends AbstractDao<ChatMsgData, Long> {

    /**
     * Matches the literal table name used in the createTable and dropTable SQL; changing one
     * without the others points them at different tables.
     */
    public static final String TABLENAME = "CHAT_MSG_DATA";
  
    /**
     * Properties of entity ChatMsgData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the position used by every cursor read, with bind indexes one
         * higher. Here id is position 0 and parameter 1, and true marks it as the primary key
         * mapped to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Field name and column name differ here (channelid versus CHANNEL_ID); queries built from
         * this Property use the column name.
         */
        public final static Property Channelid = new Property(1, long.class, "channelid", false, "CHANNEL_ID");
        public final static Property SrcRoleId = new Property(2, long.class, "srcRoleId", false, "SRC_ROLE_ID");
        public final static Property SrcRoleName = new Property(3, String.class, "srcRoleName", false, "SRC_ROLE_NAME");
        public final static Property SrcServerId = new Property(4, long.class, "srcServerId", false, "SRC_SERVER_ID");
        public final static Property Game = new Property(5, String.class, "game", false, "GAME");
        public final static Property DstRoleName = new Property(6, String.class, "dstRoleName", false, "DST_ROLE_NAME");
        public final static Property DstServerId = new Property(7, long.class, "dstServerId", false, "DST_SERVER_ID");
        public final static Property Msgid = new Property(8, Long.class, "msgid", false, "MSGID");
        public final static Property Msg = new Property(9, String.class, "msg", false, "MSG");
        public final static Property MsgTime = new Property(10, Long.class, "msgTime", false, "MSG_TIME");
        public final static Property MsgType = new Property(11, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property Type = new Property(12, Integer.class, "type", false, "TYPE");
        public final static Property IsRead = new Property(13, Boolean.class, "isRead", false, "IS_READ");
    }


    public ChatMsgDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Form used by DaoSession, which passes in its own cloned config, so this DAO uses that
     * session's identity scope.
     */
    public ChatMsgDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so a second
        // call on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property positions and the bind and cursor indexes. _id
        // is AUTOINCREMENT, so SQLite never reuses a deleted row id, and columns 1 to 7 are NOT
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MSG_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHANNEL_ID\" INTEGER NOT NULL ," + // 1: channelid
                "\"SRC_ROLE_ID\" INTEGER NOT NULL ," + // 2: srcRoleId
                "\"SRC_ROLE_NAME\" TEXT NOT NULL ," + // 3: srcRoleName
                "\"SRC_SERVER_ID\" INTEGER NOT NULL ," + // 4: srcServerId
                "\"GAME\" TEXT NOT NULL ," + // 5: game
                "\"DST_ROLE_NAME\" TEXT NOT NULL ," + // 6: dstRoleName
                "\"DST_SERVER_ID\" INTEGER NOT NULL ," + // 7: dstServerId
                "\"MSGID\" INTEGER," + // 8: msgid
                "\"MSG\" TEXT," + // 9: msg
                "\"MSG_TIME\" INTEGER," + // 10: msgTime
                "\"MSG_TYPE\" INTEGER," + // 11: msgType
                "\"TYPE\" INTEGER," + // 12: type
                "\"IS_READ\" INTEGER);"); // 13: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MSG_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMsgData entity) {
        // Statements are reused across entities, so old values are cleared first; otherwise a
        // parameter skipped below for a null field would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so the insert passes NULL for _id and SQLite
        // assigns the next key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getChannelid());
        stmt.bindLong(3, entity.getSrcRoleId());
        // bindString is called without a null check because SRC_ROLE_NAME, GAME and DST_ROLE_NAME
        // are NOT NULL columns, so these fields must be set before an insert or update.
        stmt.bindString(4, entity.getSrcRoleName());
        stmt.bindLong(5, entity.getSrcServerId());
        stmt.bindString(6, entity.getGame());
        stmt.bindString(7, entity.getDstRoleName());
        stmt.bindLong(8, entity.getDstServerId());
 
        Long msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindLong(9, msgid);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(10, msg);
        }
 
        Long msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindLong(11, msgTime);
        }
 
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(12, msgType);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(13, type);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // Booleans are stored as integers: true binds 1, false binds 0, and null leaves the
            // parameter NULL.
            stmt.bindLong(14, isRead ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMsgData entity) {
        // Same mapping as the DatabaseStatement overload, but for a raw Android SQLiteStatement;
        // the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getChannelid());
        stmt.bindLong(3, entity.getSrcRoleId());
        stmt.bindString(4, entity.getSrcRoleName());
        stmt.bindLong(5, entity.getSrcServerId());
        stmt.bindString(6, entity.getGame());
        stmt.bindString(7, entity.getDstRoleName());
        stmt.bindLong(8, entity.getDstServerId());
 
        Long msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindLong(9, msgid);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(10, msg);
        }
 
        Long msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindLong(11, msgTime);
        }
 
        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(12, msgType);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(13, type);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(14, isRead ? 1L: 0L);
        }
    }

    /** {@inheritdoc} */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 counted from the given offset; a NULL there yields null instead of
        // the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChatMsgData readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, which need not be 0 when
        // a row carries columns of several tables. NOT NULL columns are read directly, while
        // nullable ones are checked with isNull first so they become null rather than 0.
        ChatMsgData entity = new ChatMsgData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // channelid
            cursor.getLong(offset + 2), // srcRoleId
            cursor.getString(offset + 3), // srcRoleName
            cursor.getLong(offset + 4), // srcServerId
            cursor.getString(offset + 5), // game
            cursor.getString(offset + 6), // dstRoleName
            cursor.getLong(offset + 7), // dstServerId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // msgid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // msg
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // msgTime
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // msgType
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // type
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // isRead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatMsgData entity, int offset) {
        // Same reads as the constructing readEntity, written through setters into an existing
        // object so a cached instance can be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannelid(cursor.getLong(offset + 1));
        entity.setSrcRoleId(cursor.getLong(offset + 2));
        entity.setSrcRoleName(cursor.getString(offset + 3));
        entity.setSrcServerId(cursor.getLong(offset + 4));
        entity.setGame(cursor.getString(offset + 5));
        entity.setDstRoleName(cursor.getString(offset + 6));
        entity.setDstServerId(cursor.getLong(offset + 7));
        entity.setMsgid(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setMsg(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMsgTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setMsgType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // A stored 1 reads back as true and 0 as false; any nonzero value counts as true.
        entity.setIsRead(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatMsgData entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id, so later updates and deletes of this
        // object address the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatMsgData entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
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
