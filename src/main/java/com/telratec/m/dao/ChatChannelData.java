/*
 * Holds one chat channel row: the source role and server it belongs to, the destination role or
 * guild and the game it points at, and a summary of the latest message with an unread count. The
 * DAO reads and writes it through the getters, the setters and the full constructor. Primitive
 * fields map to NOT NULL columns, and wrapper fields map to columns that may hold NULL.
 */
package com.telratec.m.dao;

/**
 * 聊天频道
 *
 */
public class ChatChannelData {
    /**
     * Null until the entity is first inserted, after which the DAO stores the generated row id
     * here.
     */
    private Long id;

    private long channelid; // api返回的聊天频道id

    private long srcRoleId; // 主控号id
    private String srcRoleName; // 主控号昵称

    private long srcServerId; // 主控号serverId

    private String dstRoleName; // 目标角色名

    private String game; // 所属游戏

    private long dstServerId;   // 目标角色serverId

    /**
     * Kept as a Long so that a channel with no message yet stores NULL. Channel lists sort on this
     * field, newest first.
     */
    private Long lastestDate; // 最近一条聊天记录的时间

    private String lastestMsg; // 最近一条聊天信息内容

    /**
     * Nullable, and a null value is stored as NULL rather than zero.
     */
    private Integer unreadCount; // 未读信息数量

    /**
     * removeTong matches type 1 to delete a guild channel.
     */
    private Integer type; // 0:普通聊天、1:帮派

    public ChatChannelData() {
    }

    /**
     * Builds an entity that holds only its key, with every other field left at its Java default.
     */
    public ChatChannelData(Long id) {
        this.id = id;
    }

    /**
     * The argument order follows the table's column order, so readEntity can fill it straight from
     * cursor positions 0 to 11.
     */
    public ChatChannelData(Long id, long channelid, long srcRoleId, String srcRoleName, long srcServerId, String dstRoleName, String game, long dstServerId, Long lastestDate, String lastestMsg, Integer unreadCount, Integer type) {
        this.id = id;
        this.channelid = channelid;
        this.srcRoleId = srcRoleId;
        this.srcRoleName = srcRoleName;
        this.srcServerId = srcServerId;
        this.dstRoleName = dstRoleName;
        this.game = game;
        this.dstServerId = dstServerId;
        this.lastestDate = lastestDate;
        this.lastestMsg = lastestMsg;
        this.unreadCount = unreadCount;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSrcRoleId() {
        return srcRoleId;
    }

    public void setSrcRoleId(long srcRoleId) {
        this.srcRoleId = srcRoleId;
    }

    public String getSrcRoleName() {
        return srcRoleName;
    }

    public void setSrcRoleName(String srcRoleName) {
        this.srcRoleName = srcRoleName;
    }

    public long getSrcServerId() {
        return srcServerId;
    }

    public void setSrcServerId(long srcServerId) {
        this.srcServerId = srcServerId;
    }

    public String getDstRoleName() {
        return dstRoleName;
    }

    public void setDstRoleName(String dstRoleName) {
        this.dstRoleName = dstRoleName;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public long getDstServerId() {
        return dstServerId;
    }

    public void setDstServerId(long dstServerId) {
        this.dstServerId = dstServerId;
    }

    public Long getLastestDate() {
        return lastestDate;
    }

    public void setLastestDate(Long lastestDate) {
        this.lastestDate = lastestDate;
    }

    public String getLastestMsg() {
        return lastestMsg;
    }

    public void setLastestMsg(String lastestMsg) {
        this.lastestMsg = lastestMsg;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public long getChannelid() {
        return channelid;
    }

    public void setChannelid(long channelid) {
        this.channelid = channelid;
    }
}
