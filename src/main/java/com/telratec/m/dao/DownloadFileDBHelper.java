package com.telratec.m.dao;

import android.content.Context;

import com.telratec.m.app.MApplication;

import java.util.List;

public class DownloadFileDBHelper {
    private static DownloadFileDBHelper instance;
    private static Context appContext;

    private DaoSession mDaoSession;
    private DownloadFileDataDao mDataDao;

    /**
     * Synchronized so that concurrent first calls create a single instance; only the first
     * caller's context is kept, as its application context.
     */
    public static synchronized DownloadFileDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadFileDBHelper();
            if (null == appContext) {
                appContext = context.getApplicationContext();
            }
            // Depends on MApplication already holding an open session; the instance keeps this
            // session for the rest of the process.
            instance.mDaoSession = MApplication.getDaoSession();
            instance.mDataDao = instance.mDaoSession.getDownloadFileDataDao();
        }

        return instance;
    }

    /**
     * 获取全部下载信息，按时间倒序
     *
     * @return 下载信息列表
     */
    public List<DownloadFileData> getDownloadFiles() {
        return mDataDao.queryBuilder().orderDesc(DownloadFileDataDao.Properties.Time).list();
    }
    /**
     * 添加或更新下载信息
     * @param fileData 下载信息
     */
    public synchronized void addDownloadFile(DownloadFileData fileData) {
        // The URL is the primary key, so saving the same URL again replaces the earlier row.
        mDataDao.insertOrReplace(fileData);
    }
    /**
     * 根据url 判断是否存在此下载信息
     * @param url url
     * @return 是否存在
     */
    public boolean isFileDataExists(String url) {
        return mDataDao.queryBuilder().where(DownloadFileDataDao.Properties.Url.eq(url)).count() > 0;
    }
    /**
     * 获取下载信息数量
     *
     * @return 数量
     */
    public int getDownloadFileCount() {
        return (int) mDataDao.queryBuilder().count();
    }
    /**
     * 根据url 获取下载信息
     *
     * @param url url
     * @return DownloadFile
     */
    public DownloadFileData getDownloadFile(String url) {
        // Loads by primary key, so the same lookup as isFileDataExists but returns null when the
        // URL is absent.
        return mDataDao.load(url);
    }
    /**
     * 根据url 删除下载信息
     * @param url url
     */
    public synchronized void delete(final String url) {
        // The URL is the primary key, so deleting by key removes the row and any cached
        // DownloadFileData object for it, which load then no longer returns.
        mDataDao.deleteByKey(url);
    }

}
