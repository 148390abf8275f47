package com.telratec.m.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.telratec.m.utils.LogUtils;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库打开及升级辅助类：升级时保留各表中新旧结构共有列的数据
 */
public class UpgradeHelper extends DaoMaster.OpenHelper {

    /**
     * Must list the same tables DaoMaster creates; a table left out here is not renamed, so
     * createAllTables, which runs without IF NOT EXISTS, would fail on it.
     */
    private static final String[] TABLES = {
            CacheDataDao.TABLENAME,
            ChatChannelDataDao.TABLENAME,
            ChatMsgDataDao.TABLENAME,
            DownloadFileDataDao.TABLENAME,
            DownloadInfoDao.TABLENAME,
            DraftDataDao.TABLENAME
    };

    public UpgradeHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * 打开可写数据库。本构建用的是明文 SQLite（SQLCipher 是只在 Android 上的原生库），key 不参与加密。
     */
    public Database getWritableDatabase(String key) {
        return getWritableDb();
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LogUtils.d("数据库升级 " + oldVersion + " -> " + newVersion);
        // 旧表改名保存，按新结构建表后拷回两边都有的列
        List<String> oldTables = new ArrayList<String>();
        for (String table : TABLES) {
            if (tableExists(db, table)) {
                // Drops any table already named with the _OLD suffix, so the rename cannot collide
                // with it.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "_OLD\"");
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + table + "_OLD\"");
                oldTables.add(table);
            }
        }
        DaoMaster.createAllTables(db, false);
        for (String table : oldTables) {
            List<String> columns = getColumns(db, table + "_OLD");
            // Keeps only the names present in both layouts, in the old table's order; e.g. old
            // _id, VALUE, X and new _id, VALUE copy just _id and VALUE.
            columns.retainAll(getColumns(db, table));
            if (!columns.isEmpty()) {
                String cols = "\"" + TextUtils.join("\",\"", columns) + "\"";
                try {
                    db.execSQL("INSERT INTO \"" + table + "\" (" + cols + ") SELECT " + cols
                            + " FROM \"" + table + "_OLD\"");
                } catch (SQLException e) {
                    // 旧数据不满足新结构（如新增的非空列）时，该表从空表开始
                    LogUtils.e("数据库升级，" + table + " 的旧数据无法保留：" + e.getMessage());
                }
            }
            // The old copy is dropped even when the insert failed or no column was shared, and the
            // new table then starts empty.
            db.execSQL("DROP TABLE \"" + table + "_OLD\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            // True when sqlite_master has a table row with exactly this name.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(Database db, String table) {
        List<String> columns = new ArrayList<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
