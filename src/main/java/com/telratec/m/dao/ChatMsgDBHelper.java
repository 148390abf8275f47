/*
 * Stores and queries chat messages through one lazily built helper over the ChatMsgData DAO.
 * Message lists and unread counts are scoped by source role and server, then by game, destination
 * role name and destination server, and they come back newest first by MsgTime. Paged reads return
 * 20 rows at a time, and deleteOverStep trims older read messages once the total count passes a
 * limit. Most writes are synchronized on the instance, while the reads are not.
 */
package com.telratec.m.dao;

import android.content.Context;

import com.telratec.m.app.MApplication;
import com.telratec.m.utils.LogUtils;

import java.util.List;

/**
 * 聊天信息数据管理辅助类
 */
public class ChatMsgDBHelper {
    private static ChatMsgDBHelper instance;
    private static Context appContext;

    private DaoSession mDaoSession;
    private ChatMsgDataDao mDataDao;

    /**
     * The first call fixes the session and DAO, and later contexts are not used.
     */
    public static synchronized ChatMsgDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatMsgDBHelper();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MApplication.getDaoSession();
            instance.mDataDao = instance.mDaoSession.getChatMsgDataDao();
        }
        return instance;
    }

    public synchronized void insertOrReplace(ChatMsgData msg) {
        // A null message is ignored rather than passed to the DAO.
        if (msg != null) {
            mDataDao.insertOrReplace(msg);
        }
    }

    public synchronized void update(ChatMsgData msg) {
        // The update matches by id, so msg must already be stored.
        mDataDao.update(msg);
    }

    public synchronized void update(List<ChatMsgData> msgList) {
        // Updates the whole list in one transaction, and each message must already carry a stored
        // id.
        mDataDao.updateInTx(msgList);
    }

    public synchronized void delete(ChatMsgData msg) {
        // Matches by content rather than by id. Every row with the same role, server, game,
        // destination server, text, time and message type is removed, so identical duplicates go
        // together, and DstRoleName is not compared.
        mDataDao.queryBuilder()
                .where(ChatMsgDataDao.Properties.SrcRoleId.eq(msg.getSrcRoleId()),
                        ChatMsgDataDao.Properties.SrcServerId.eq(msg.getSrcServerId()),
                        ChatMsgDataDao.Properties.Game.eq(msg.getGame()),
                        ChatMsgDataDao.Properties.DstServerId.eq(msg.getDstServerId()),
                        ChatMsgDataDao.Properties.Msg.eq(msg.getMsg()),
                        ChatMsgDataDao.Properties.MsgTime.eq(msg.getMsgTime()),
                        ChatMsgDataDao.Properties.MsgType.eq(msg.getMsgType()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public long getCount() {
        // Counts every stored message across all roles and servers.
        return mDataDao.queryBuilder().buildCount().count();
    }

    /**
     * 获取所有聊天消息
     */
    public List<ChatMsgData> getMsgList(long srcRoleId, long srcServerId,
                                        String game, String dstRoleName, int dstServerId) {
        // The unpaged form, which returns every matching message.
        return mDataDao.queryBuilder()
                .where(ChatMsgDataDao.Properties.SrcRoleId.eq(srcRoleId),
                        ChatMsgDataDao.Properties.SrcServerId.eq(srcServerId),
                        ChatMsgDataDao.Properties.DstRoleName.eq(dstRoleName),
                        ChatMsgDataDao.Properties.Game.eq(game),
                        ChatMsgDataDao.Properties.DstServerId.eq(dstServerId))
                .orderDesc(ChatMsgDataDao.Properties.MsgTime)
                .list();
    }

    /**
     * 分页获取 chat 历史聊天记录，每页20条
     */
    public List<ChatMsgData> getMsgList(long srcRoleId, long srcServerId,
                                        String game, String dstRoleName, long dstServerId,
                                        int page, int offset) {
        // Skips page * 20 + offset rows. For example, page 2 with offset 3 skips 43 rows and
        // returns at most the next 20.
        return mDataDao.queryBuilder()
                .where(ChatMsgDataDao.Properties.SrcRoleId.eq(srcRoleId),
                        ChatMsgDataDao.Properties.SrcServerId.eq(srcServerId),
                        ChatMsgDataDao.Properties.DstRoleName.eq(dstRoleName),
                        ChatMsgDataDao.Properties.Game.eq(game),
                        ChatMsgDataDao.Properties.DstServerId.eq(dstServerId))
                .orderDesc(ChatMsgDataDao.Properties.MsgTime)
                .offset(page * 20 + offset)
                .limit(20)
                .list();
    }

    /**
     * 分页获取帮派聊天记录，每页20条
     */
    public List<ChatMsgData> getTongMsgList(long srcRoleId, long srcServerId,
                                            String game, long dstServerId,
                                            int page, int offset) {
        // DstRoleName is not filtered, so every type 1 message for this role, game and destination
        // server forms the guild history.
        return mDataDao.queryBuilder()
                .where(ChatMsgDataDao.Properties.SrcRoleId.eq(srcRoleId),
                        ChatMsgDataDao.Properties.SrcServerId.eq(srcServerId),
                        // 公会
                        ChatMsgDataDao.Properties.Type.eq(1),
                        ChatMsgDataDao.Properties.Game.eq(game),
                        ChatMsgDataDao.Properties.DstServerId.eq(dstServerId))
                .orderDesc(ChatMsgDataDao.Properties.MsgTime)
                .offset(page * 20 + offset)
                .limit(20)
                .list();
    }

    /**
     * 清空 帮派频道
     */
    public void deleteTongMsgList(long srcRoleId, long srcServerId,
                                  String game, long dstServerId) {
        // Deletes with the filter Type = 1, the same filter getTongMsgList selects with.
        // It bypasses the session cache and is not synchronized.
        mDataDao.queryBuilder()
                .where(ChatMsgDataDao.Properties.SrcRoleId.eq(srcRoleId),
                        ChatMsgDataDao.Properties.SrcServerId.eq(srcServerId),
                        ChatMsgDataDao.Properties.Game.eq(game),
                        ChatMsgDataDao.Properties.DstServerId.eq(dstServerId),
                        ChatMsgDataDao.Properties.Type.eq(1))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 获取未读聊天消息
     */
    public List<ChatMsgData> getUnreadMsgList(long srcRoleId, long srcServerId,
                                              String game, String dstRoleName, long dstServerId) {
        // Uses the same filter as getMsgList, with IsRead false added.
        return mDataDao.queryBuilder()
                .where(ChatMsgDataDao.Properties.SrcRoleId.eq(srcRoleId),
                        ChatMsgDataDao.Properties.SrcServerId.eq(srcServerId),
                        ChatMsgDataDao.Properties.DstRoleName.eq(dstRoleName),
                        ChatMsgDataDao.Properties.Game.eq(game),
                        ChatMsgDataDao.Properties.DstServerId.eq(dstServerId),
                        ChatMsgDataDao.Properties.IsRead.eq(false))
                .orderDesc(ChatMsgDataDao.Properties.MsgTime)
                .list();
    }

    /**
     * 获取未读信息数量
     */
    public long getUnreadCount(long srcRoleId, long srcServerId,
                               String game, String dstRoleName, long dstServerId) {
        // Counts the same rows that getUnreadMsgList returns, without loading them.
        return mDataDao.queryBuilder()
                .where(ChatMsgDataDao.Properties.SrcRoleId.eq(srcRoleId),
                        ChatMsgDataDao.Properties.SrcServerId.eq(srcServerId),
                        ChatMsgDataDao.Properties.DstRoleName.eq(dstRoleName),
                        ChatMsgDataDao.Properties.Game.eq(game),
                        ChatMsgDataDao.Properties.DstServerId.eq(dstServerId),
                        ChatMsgDataDao.Properties.IsRead.eq(false))
                .count();
    }

    public long unreadMsgCount(long srcRoleId, long srcServerId) {
        // Gives the unread total for the source role across all games and destinations.
        return mDataDao.queryBuilder()
                .where(ChatMsgDataDao.Properties.SrcRoleId.eq(srcRoleId),
                        ChatMsgDataDao.Properties.SrcServerId.eq(srcServerId),
                        ChatMsgDataDao.Properties.IsRead.eq(false))
                .count();
    }

    /**
     * 删除多余的数据库聊天消息
     */
    public synchronized void deleteOverStep(int maxCount) {
        // maxCount is compared against all messages, read or unread.
        long totalCount = getCount();
        if (totalCount > maxCount) {
            int count = (int) (totalCount - maxCount);
            mDataDao.deleteInTx();
            // Only read messages can be deleted. Sorted newest first, the newest maxCount read
            // rows are skipped, and at most count of the older read rows after them are selected.
            // For example, with 120 rows and maxCount 100, count is 20, and read rows 101 to 120
            // by recency are selected. Unread rows are never removed here.
            List<ChatMsgData> msgList = mDataDao.queryBuilder()
                    .where(ChatMsgDataDao.Properties.IsRead.eq(true))
                    .orderDesc(ChatMsgDataDao.Properties.MsgTime)
                    .offset(maxCount)
                    .limit(count)
                    .list();
            // Logs the count and deletes in one transaction, but only when at least one row was
            // selected.
            if (msgList != null && !msgList.isEmpty()) {
                LogUtils.d("删除了" + msgList.size() + "条消息记录！");
                mDataDao.deleteInTx(msgList);
            }
        }

    }
}
