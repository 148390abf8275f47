/*
 * Keeps one process-wide helper around the draft DAO, which it takes from the application's DAO
 * session on the first getInstance call. Queries, inserts and deletes for each account go through
 * that DAO; reads don't lock, while writes lock on the helper.
 */
package com.telratec.m.dao;

import android.content.Context;
import android.text.TextUtils;

import com.telratec.m.app.MApplication;

import java.util.List;

/**
 * Notes : 草稿数据库管理类
 */
public class DraftDataDBHelper {
    private static DraftDataDBHelper instance;
    private static Context appContext;
    private DraftDataDao mDataDao;

    /**
     * Lazily builds the single instance under the class lock; the context is only read on the
     * first call, and later calls ignore whatever they pass.
     */
    public static synchronized DraftDataDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DraftDataDBHelper();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDataDao = MApplication.getDaoSession().getDraftDataDao();
        }
        return instance;
    }

    /**
     * 查询草稿列表，账号为空时返回 null
     */
    public List<DraftData> getDraftList(String account) {
        // Returns null, not an empty list, when account is null or empty; otherwise it returns the
        // drafts whose Account equals it, newest Time first.
        return !TextUtils.isEmpty(account) ?
                mDataDao.queryBuilder().where(DraftDataDao.Properties.Account.eq(account))
                        .orderDesc(DraftDataDao.Properties.Time).list() : null;
    }

    /**
     * 保存/修改(修改：需要修改的Entity对象)
     */
    public synchronized void insertOrReplace(DraftData data) {
        if (data != null) {
            // insertOrReplace overwrites a stored draft with the same key instead of failing on
            // the duplicate; a null draft is ignored.
            mDataDao.insertOrReplace(data);
        }
    }

    /**
     * 删除(删除：需要删除的Entity对象)
     *
     * @param id 草稿id
     */
    public synchronized void delete(String id) {
        mDataDao.deleteByKey(id);
    }

    /**
     * 批量删除(删除：需要删除的Entity对象)
     */
    public synchronized void delete(List<DraftData> draftDatas) {
        // deleteInTx removes all given drafts in one transaction.
        mDataDao.deleteInTx(draftDatas);
    }

    /**
     * 查询草稿个数
     */
    public long getDraftCount(String account){
        return mDataDao.queryBuilder().where(DraftDataDao.Properties.Account.eq(account)).count();
    }
}
