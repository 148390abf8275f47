/*
 * Lazily builds one shared helper over the session's CacheData DAO and forwards load, delete and
 * save calls to it. Callers get it through getInstance, and a save replaces any row that has the
 * same key.
 */
package com.telratec.m.dao;

import android.content.Context;

import com.telratec.m.app.MApplication;

/**
 * 缓存表操作辅助类
 *
 */
public class CacheDBHelper {
    private static CacheDBHelper instance;
    private static Context appContext;
    private CacheDataDao cacheDataDao;

    public static synchronized CacheDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDBHelper();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            // The DAO is fetched once from the application-wide session, and every later call
            // reuses it.
            instance.cacheDataDao = MApplication.getDaoSession().getCacheDataDao();
        }
        return instance;
    }

    public CacheData loadCacheData(long id) {
        return cacheDataDao.load(id);
    }

    public synchronized void deleteCacheData(long id) {
        cacheDataDao.deleteByKey(id);
    }

    public synchronized long saveCacheData(CacheData cacheData) {
        // Returns the row id that SQLite gave the written row.
        return cacheDataDao.insertOrReplace(cacheData);
    }
}
