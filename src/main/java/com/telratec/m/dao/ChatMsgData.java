/*
 * Holds one row of the CHAT_MSG_DATA table as a plain mutable object. ChatMsgDataDao builds
 * instances from cursor rows through the full constructor, or fills an existing one through the
 * setters, and reads the getters when binding insert and update statements. Primitive long fields
 * map to NOT NULL columns and are always written, while boxed fields may be null, which is stored
 * as SQL NULL.
 */
package com.telratec.m.dao;

/**
 * Entity mapped to table "CHAT_MSG_DATA".
 */
public class ChatMsgData {

    /**
     * Primary key, null until the row is inserted; a null id lets SQLite choose the next
     * AUTOINCREMENT value, which the DAO then writes back here.
     */
    private Long id;
    private long channelid;
    private long srcRoleId;
    /**
     * Like game and dstRoleName, this maps to a TEXT NOT NULL column that the DAO binds without a
     * null check, so it must be set before the entity is inserted or updated.
     */
    private String srcRoleName;
    private long srcServerId;
    private String game;
    private String dstRoleName;
    private long dstServerId;
    private Long msgid;
    private String msg;
    private Long msgTime;
    private Integer msgType;
    private Integer type;
    /**
     * Stored as INTEGER 1 or 0; null is stored as NULL and comes back as null rather than false.
     */
    private Boolean isRead;

    /**
     * Parameter order is the column order 0 to 13 that readEntity reads from the cursor, so adding
     * or moving a field must change both together.
     */
    public ChatMsgData(Long id, long channelid, long srcRoleId, String srcRoleName, long srcServerId, String game, String dstRoleName, long dstServerId, Long msgid, String msg, Long msgTime, Integer msgType, Integer type, Boolean isRead) {
        this.id = id;
        this.channelid = channelid;
        this.srcRoleId = srcRoleId;
        this.srcRoleName = srcRoleName;
        this.srcServerId = srcServerId;
        this.game = game;
        this.dstRoleName = dstRoleName;
        this.dstServerId = dstServerId;
        this.msgid = msgid;
        this.msg = msg;
        this.msgTime = msgTime;
        this.msgType = msgType;
        this.type = type;
        this.isRead = isRead;
    }

    public ChatMsgData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getChannelid() {
        return channelid;
    }

    public void setChannelid(long channelid) {
        this.channelid = channelid;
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

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getDstRoleName() {
        return dstRoleName;
    }

    public void setDstRoleName(String dstRoleName) {
        this.dstRoleName = dstRoleName;
    }

    public long getDstServerId() {
        return dstServerId;
    }

    public void setDstServerId(long dstServerId) {
        this.dstServerId = dstServerId;
    }

    public Long getMsgid() {
        return msgid;
    }

    public void setMsgid(Long msgid) {
        this.msgid = msgid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(Long msgTime) {
        this.msgTime = msgTime;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

}
