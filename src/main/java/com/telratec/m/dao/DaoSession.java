/*
 * Builds one DAO per entity type over a shared database and keeps them for the life of the
 * session. The constructor clones each DAO's config from the supplied map and gives each clone an
 * identity scope of the requested type. It then creates the DAOs on those clones and registers
 * them by entity class; clear later empties all six scopes together.
 */
package com.telratec.m.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; they own the identity scopes that the DAOs below cache
     * entities in.
     */
    private final DaoConfig cacheDataDaoConfig;
    private final DaoConfig chatChannelDataDaoConfig;
    private final DaoConfig chatMsgDataDaoConfig;
    private final DaoConfig downloadFileDataDaoConfig;
    private final DaoConfig downloadInfoDaoConfig;
    private final DaoConfig draftDataDaoConfig;

    private final CacheDataDao cacheDataDao;
    private final ChatChannelDataDao chatChannelDataDao;
    private final ChatMsgDataDao chatMsgDataDao;
    private final DownloadFileDataDao downloadFileDataDao;
    private final DownloadInfoDao downloadInfoDao;
    private final DraftDataDao draftDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from other sessions built from the
        // same map. The map must contain an entry for every DAO class here, or get returns null
        // and clone throws.
        cacheDataDaoConfig = daoConfigMap.get(CacheDataDao.class).clone();
        cacheDataDaoConfig.initIdentityScope(type);

        chatChannelDataDaoConfig = daoConfigMap.get(ChatChannelDataDao.class).clone();
        chatChannelDataDaoConfig.initIdentityScope(type);

        chatMsgDataDaoConfig = daoConfigMap.get(ChatMsgDataDao.class).clone();
        chatMsgDataDaoConfig.initIdentityScope(type);

        downloadFileDataDaoConfig = daoConfigMap.get(DownloadFileDataDao.class).clone();
        downloadFileDataDaoConfig.initIdentityScope(type);

        downloadInfoDaoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        downloadInfoDaoConfig.initIdentityScope(type);

        draftDataDaoConfig = daoConfigMap.get(DraftDataDao.class).clone();
        draftDataDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its identity scope, so each DAO is
        // built on a fully prepared config.
        cacheDataDao = new CacheDataDao(cacheDataDaoConfig, this);
        chatChannelDataDao = new ChatChannelDataDao(chatChannelDataDaoConfig, this);
        chatMsgDataDao = new ChatMsgDataDao(chatMsgDataDaoConfig, this);
        downloadFileDataDao = new DownloadFileDataDao(downloadFileDataDaoConfig, this);
        downloadInfoDao = new DownloadInfoDao(downloadInfoDaoConfig, this);
        draftDataDao = new DraftDataDao(draftDataDaoConfig, this);

        // Registering by entity class lets the session's generic methods, such as insert or load
        // by class, find the right DAO.
        registerDao(CacheData.class, cacheDataDao);
        registerDao(ChatChannelData.class, chatChannelDataDao);
        registerDao(ChatMsgData.class, chatMsgDataDao);
        registerDao(DownloadFileData.class, downloadFileDataDao);
        registerDao(DownloadInfo.class, downloadInfoDao);
        registerDao(DraftData.class, draftDataDao);
    }
    
    /**
     * Drops every cached entity from the six identity scopes, so the next load reads from the
     * database; the rows themselves are not touched.
     */
    public void clear() {
        cacheDataDaoConfig.getIdentityScope().clear();
        chatChannelDataDaoConfig.getIdentityScope().clear();
        chatMsgDataDaoConfig.getIdentityScope().clear();
        downloadFileDataDaoConfig.getIdentityScope().clear();
        downloadInfoDaoConfig.getIdentityScope().clear();
        draftDataDaoConfig.getIdentityScope().clear();
    }

    public CacheDataDao getCacheDataDao() {
        return cacheDataDao;
    }

    public ChatChannelDataDao getChatChannelDataDao() {
        return chatChannelDataDao;
    }

    public ChatMsgDataDao getChatMsgDataDao() {
        return chatMsgDataDao;
    }

    public DownloadFileDataDao getDownloadFileDataDao() {
        return downloadFileDataDao;
    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

    public DraftDataDao getDraftDataDao() {
        return draftDataDao;
    }

}
