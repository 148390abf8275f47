/*
 * Wraps the greenDAO DownloadInfo table in one shared helper that takes its DaoSession from
 * MApplication on first use. Callers check, read, save and delete download rows by URL, and update
 * the completed size of one thread's rows by thread id plus URL.
 */
package com.telratec.m.dao;

import android.content.Context;

import com.telratec.m.app.MApplication;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class DownloadDBHelper {

	private static DownloadDBHelper instance;
	private static Context appContext;
	private DaoSession mDaoSession;
	private DownloadInfoDao downloadDao;

	private DownloadDBHelper() {

	}

	/**
	 * @param c
	 *            用于获取ApplicationContext
	 */
	public synchronized static DownloadDBHelper getInstance(Context c) {
		// The first call builds the instance and binds the DAO. Later calls return that same
		// instance and ignore their context.
		if (instance == null) {
			instance = new DownloadDBHelper();
			if (appContext == null) {
				appContext = c.getApplicationContext();
			}
			instance.mDaoSession = MApplication.getDaoSession();
			instance.downloadDao = instance.mDaoSession.getDownloadInfoDao();
		}
		return instance;
	}

	public Boolean isHasInfos(String urlstr) {
		return getInfos(urlstr).size() > 0;
	}

	public List<DownloadInfo> getInfos(String urlString) {
		List<DownloadInfo> list = downloadDao.queryBuilder()
				.where(DownloadInfoDao.Properties.Url.eq(urlString)).list();
		return list;
	}

	/**
	 * 保存 下载的具体信息
	 */
	public void saveInfos(List<DownloadInfo> infos) {
		for (DownloadInfo info : infos) {
			// insertOrReplace overwrites a row with the same key instead of failing on it.
			downloadDao.insertOrReplace(info);
		}
	}

	/**
	 * 更新数据库中的下载信息
	 */
	public void updateInfos(long thredId, long compeleteSize, String urlStr) {

		// where ( threadid = x and url = x )
		QueryBuilder<DownloadInfo> qb = downloadDao.queryBuilder();

		List<DownloadInfo> infos = qb.where(
				qb.and(DownloadInfoDao.Properties.ThreadId.eq(thredId),
						DownloadInfoDao.Properties.Url.eq(urlStr))).list();

		// Every row matching both thread id and URL gets the new size. If no row matches, nothing
		// is written.
		for (DownloadInfo info : infos) {
			info.setCompeleteSize(compeleteSize);
			downloadDao.insertOrReplace(info);
		}
	}

	/**
	 * 删除数据库中该url的下载信息
	 */
	public void delete(String url) {
		// The delete runs as one statement, and matching entities already loaded in the session
		// stay cached rather than being detached.
		downloadDao.queryBuilder()
				.where(DownloadInfoDao.Properties.Url.eq(url))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}
}
