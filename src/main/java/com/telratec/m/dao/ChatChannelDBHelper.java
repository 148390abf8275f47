/*
 * Keeps chat channels for a source role through one lazily built helper over the ChatChannelData
 * DAO. Each query is scoped by source role id and source server id. A single channel is then
 * picked out by destination role name, game and destination server id. Inserts, updates and
 * deletes are synchronized on the one instance, while the reads are not.
 */
package com.telratec.m.dao;

import android.content.Context;

import com.telratec.m.app.MApplication;

import java.util.List;

/**
 * 聊天频道数据管理辅助类
 *
 */
public class ChatChannelDBHelper {
    private static ChatChannelDBHelper instance;
    private static Context appContext;

    private DaoSession mDaoSession;
    private ChatChannelDataDao mDataDao;

    /**
     * The first call fixes the session and DAO, and the context passed on later calls is not used.
     */
    public static synchronized ChatChannelDBHelper getInstance(Context context){
        if (instance == null){
            instance = new ChatChannelDBHelper();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MApplication.getDaoSession();
            instance.mDataDao = instance.mDaoSession.getChatChannelDataDao();
        }
        return instance;
    }

    /**
     * 保存聊天频道信息
     *
     */
    public synchronized void insertOrReplace(ChatChannelData data){
        // A row with the same id is overwritten. A null id inserts a new row, and the DAO writes
        // the new id back into data.
        mDataDao.insertOrReplace(data);
    }

    public synchronized void updateChatChannel(ChatChannelData data) {
        // The update matches by id, so data must already carry the id of a stored row.
        mDataDao.update(data);
    }

    /**
     * 获取所有的聊天频道
     *
     */
    public List<ChatChannelData> getChatChannels(long srcRoleId, long srcServerId) {
        // Sorted newest first by LastestDate. SQLite sorts NULL lowest, so channels with no date
        // come after all dated ones.
        return mDataDao.queryBuilder()
                .where(ChatChannelDataDao.Properties.SrcRoleId.eq(srcRoleId),
                        ChatChannelDataDao.Properties.SrcServerId.eq(srcServerId))
                .orderDesc(ChatChannelDataDao.Properties.LastestDate)
                .list();
    }

    /**
     * 获取指定chat频道
     *
     */
    public ChatChannelData getChatChannel(long srcRoleId, long srcServerId,
                                          String dstRoleName,
                                          String game, long dstServerId) {
        // All five fields together identify a channel. limit(1) means that if duplicates exist,
        // only one of them is returned.
        List<ChatChannelData> results = mDataDao.queryBuilder()
                .where(ChatChannelDataDao.Properties.SrcRoleId.eq(srcRoleId),
                        ChatChannelDataDao.Properties.SrcServerId.eq(srcServerId),
                        ChatChannelDataDao.Properties.DstRoleName.eq(dstRoleName),
                        ChatChannelDataDao.Properties.Game.eq(game),
                        ChatChannelDataDao.Properties.DstServerId.eq(dstServerId))
                .limit(1)
                .build()
                .list();
        // Returns null, not an empty object, when nothing matches, so callers must check the
        // result before using it.
        if (!results.isEmpty()) {
            return results.get(0);
        }
        return null;
    }


    /**
     * 删除指定聊天频道
     */
    public synchronized void removeChatChannel(long srcRoleId, long srcServerId,
                                               String dstRoleName, String game, long dstServerId){
        // Deletes directly in SQL, so ChatChannelData objects already loaded into the session
        // cache keep their old state.
        mDataDao.queryBuilder().where(ChatChannelDataDao.Properties.SrcRoleId.eq(srcRoleId),
                ChatChannelDataDao.Properties.SrcServerId.eq(srcServerId),
                ChatChannelDataDao.Properties.DstRoleName.eq(dstRoleName),
                ChatChannelDataDao.Properties.Game.eq(game),
                ChatChannelDataDao.Properties.DstServerId.eq(dstServerId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除指定帮派
     *
     */
    public synchronized void removeTong(long srcRoleId, long srcServerId,
                                        String tongName, String game) {
        // A guild is stored as a type 1 channel whose DstRoleName holds the guild name.
        // DstServerId is not part of the match, so the guild is removed for every destination
        // server.
        mDataDao.queryBuilder().where(ChatChannelDataDao.Properties.SrcRoleId.eq(srcRoleId),
                ChatChannelDataDao.Properties.SrcServerId.eq(srcServerId),
                ChatChannelDataDao.Properties.DstRoleName.eq(tongName),
                ChatChannelDataDao.Properties.Game.eq(game),
                ChatChannelDataDao.Properties.Type.eq(1))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
