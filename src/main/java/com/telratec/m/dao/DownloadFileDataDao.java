/*
 * Maps DownloadFileData objects to rows of the DOWNLOAD_FILE_DATA SQLite table under greenDAO,
 * keyed by the download URL string rather than a numeric id. Properties fixes field positions and
 * column names, and createTable declares the columns in that order. bindValues writes an entity to
 * parameters 1 to 8, and the readEntity methods read cursor columns offset+0 to offset+7 back.
 * Since the key comes from the entity itself, an insert never changes it, and
 * DownloadFileDBHelper's insertOrReplace overwrites any row with the same URL.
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
 * DAO for table "DOWNLOAD_FILE_DATA".
 */
public class DownloadFileDataDao extends AbstractDao<DownloadFileData, String> {

    public static final String TABLENAME = "DOWNLOAD_FILE_DATA";
    /**
     * Properties of entity DownloadFileData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The URL is the primary key, so two entries with the same URL cannot coexist in the
         * table.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property GameSrc = new Property(1, String.class, "gameSrc", false, "GAME_SRC");
        public final static Property GameName = new Property(2, String.class, "gameName", false, "GAME_NAME");
        public final static Property GameIcon = new Property(3, String.class, "gameIcon", false, "GAME_ICON");
        public final static Property GameSize = new Property(4, Long.class, "gameSize", false, "GAME_SIZE");
        public final static Property GameVersion = new Property(5, String.class, "gameVersion", false, "GAME_VERSION");
        public final static Property PackageName = new Property(6, String.class, "packageName", false, "PACKAGE_NAME");
        /**
         * Column that DownloadFileDBHelper sorts on, in descending order, when listing downloads.
         */
        public final static Property Time = new Property(7, Long.class, "time", false, "TIME");
    }


    public DownloadFileDataDao(DaoConfig config) {
        super(config);
    }

    public DownloadFileDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // URL is TEXT PRIMARY KEY NOT NULL with no autoincrement, so the caller must supply it;
        // every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_FILE_DATA\" (" + //
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"GAME_SRC\" TEXT," + // 1: gameSrc
                "\"GAME_NAME\" TEXT," + // 2: gameName
                "\"GAME_ICON\" TEXT," + // 3: gameIcon
                "\"GAME_SIZE\" INTEGER," + // 4: gameSize
                "\"GAME_VERSION\" TEXT," + // 5: gameVersion
                "\"PACKAGE_NAME\" TEXT," + // 6: packageName
                "\"TIME\" INTEGER);"); // 7: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; without it, dropping a missing table
        // makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_FILE_DATA\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadFileData entity) {
        // Clearing first makes every field skipped below for being null go in as NULL, not as a
        // value left over from a previously bound entity.
        stmt.clearBindings();

        String url = entity.getUrl();
        // A null url leaves parameter 1 unbound, and the NOT NULL primary key then makes the
        // insert fail, so url must be set first.
        if (url != null) {
            stmt.bindString(1, url);
        }

        String gameSrc = entity.getGameSrc();
        if (gameSrc != null) {
            stmt.bindString(2, gameSrc);
        }

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(3, gameName);
        }

        String gameIcon = entity.getGameIcon();
        if (gameIcon != null) {
            stmt.bindString(4, gameIcon);
        }

        Long gameSize = entity.getGameSize();
        if (gameSize != null) {
            stmt.bindLong(5, gameSize);
        }

        String gameVersion = entity.getGameVersion();
        if (gameVersion != null) {
            stmt.bindString(6, gameVersion);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(8, time);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadFileData entity) {
        // Same mapping as the DatabaseStatement overload, but for a raw SQLiteStatement; both must
        // bind the same indexes.
        stmt.clearBindings();

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }

        String gameSrc = entity.getGameSrc();
        if (gameSrc != null) {
            stmt.bindString(2, gameSrc);
        }

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(3, gameName);
        }

        String gameIcon = entity.getGameIcon();
        if (gameIcon != null) {
            stmt.bindString(4, gameIcon);
        }

        Long gameSize = entity.getGameSize();
        if (gameSize != null) {
            stmt.bindLong(5, gameSize);
        }

        String gameVersion = entity.getGameVersion();
        if (gameVersion != null) {
            stmt.bindString(6, gameVersion);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(8, time);
        }
    }

    /**
     * {@inheritdoc}
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the URL string in column offset+0; a NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DownloadFileData readEntity(Cursor cursor, int offset) {
        // Every column is nullable in the schema, so each one is checked with isNull; a NULL
        // GAME_SIZE or TIME becomes null rather than 0.
        DownloadFileData entity = new DownloadFileData( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gameSrc
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gameName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gameIcon
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // gameSize
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gameVersion
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // packageName
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // time
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DownloadFileData entity, int offset) {
        // Same reads as the constructing readEntity, but through setters into an existing instance
        // so a cached object can be refreshed in place.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGameSrc(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGameName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGameIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGameSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setGameVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPackageName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(DownloadFileData entity, long rowId) {
        // The SQLite rowId is ignored because the key is the URL the entity already holds;
        // returning it unchanged keeps the identity scope keyed by URL.
        return entity.getUrl();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(DownloadFileData entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // True allows update to rewrite the row matched by URL.
        return true;
    }

}
