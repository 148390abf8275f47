/*
 * One chat message between game roles, built either from a text string or from a stored
 * ChatMsgData row, and turned back into ChatMsgData for storage. The body is a list of
 * ChatMsgModel parts; the row keeps that list as a Gson JSON string, so toChatMsgData and the
 * ChatMsgData constructor convert the body both ways. Both constructors set msgid and seqid to 0,
 * and toChatMsgData writes neither seqid nor errMsg, so a stored and reloaded message comes back
 * with msgid 0, seqid 0 and no errMsg.
 */
package com.telratec.m.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telratec.m.dao.ChatMsgData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChatMsgInfo {

    public static int MSG_TYPE_RECEIVE = 0;
    public static int MSG_TYPE_SEND = 1;

    private long channelid;
    private long msgid;
    /**
     * toChatMsgData reads the id, name and serverId of this role, so it must be set before that
     * call.
     */
    private RoleInfo srcRoleInfo;
    private String game;
    private List<ChatMsgModel> msg;
    /**
     * name and serverid belong to the destination: the row constructor fills them from the
     * destination role name and server id.
     */
    private String name;
    private long serverid;
    private long msgTime;
    private int msgType;
    private String errMsg;
    private int type;

    /**
     * Not written by toChatMsgData, so it lives only in memory.
     */
    private long seqid;

    public ChatMsgInfo(long channelid, RoleInfo srcRoleInfo, String game, String msgStr, String name, long serverid, long msgTime, int type, int msgType) {
        this.channelid = channelid;
        this.srcRoleInfo = srcRoleInfo;
        this.msgid = 0;
        this.game = game;
        this.name = name;
        this.serverid = serverid;
        this.msgTime = msgTime;
        this.msgType = msgType;
        this.type = type;
        msg = new ArrayList<>();
        // The text becomes one part of type 1, so a message built here always has exactly one
        // ChatMsgModel in msg.
        ChatMsgModel msgModel = new ChatMsgModel(new TextModel(msgStr), 1);
        msg.add(msgModel);
        seqid = 0;
    }

    public ChatMsgInfo(ChatMsgData msgData) {
        // Only the id, name and serverId of the sender are restored; other RoleInfo fields keep
        // their defaults.
        RoleInfo srcRoleInfo = new RoleInfo();
        srcRoleInfo.id = msgData.getSrcRoleId();
        srcRoleInfo.name = msgData.getSrcRoleName();
        srcRoleInfo.serverId = msgData.getSrcServerId();
        this.srcRoleInfo = srcRoleInfo;
        this.channelid = msgData.getChannelid();
        this.msgid = 0;
        this.game = msgData.getGame();
        this.name = msgData.getDstRoleName();
        this.serverid = msgData.getDstServerId();
        this.msgTime = msgData.getMsgTime();
        this.type = msgData.getType();
        this.msgType = msgData.getMsgType();
        this.seqid = 0;
        try {
            Gson gson = new Gson();
            // TypeToken keeps the generic List<ChatMsgModel> type so Gson builds ChatMsgModel
            // items rather than maps.
            Type type = new TypeToken<List<ChatMsgModel>>() {
            }.getType();
            // If parsing throws, the trace is printed and msg stays null; Gson also returns null
            // for a null string.
            msg = gson.fromJson(msgData.getMsg(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChatMsgData toChatMsgData() {
        // The body is written back as JSON, so a single text part becomes a one-element array; the
        // first argument is null and the last is false.
        ChatMsgData chatMsgData = new ChatMsgData(null, channelid, srcRoleInfo.id, srcRoleInfo.name, srcRoleInfo.serverId,
                game, name, serverid, msgid, new Gson().toJson(msg), msgTime, msgType, type, false);
        return chatMsgData;
    }

    public String getName() {
        return name;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public long getChannelid() {
        return channelid;
    }

    public long getMsgid() {
        return msgid;
    }

    public String getGame() {
        return game;
    }

    public List<ChatMsgModel> getMsg() {
        return msg;
    }

    public long getServerid() {
        return serverid;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }


    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setChannelid(long channelid) {
        this.channelid = channelid;
    }

    /**
     * Takes an int, which is widened to the long field.
     */
    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public void setGame(String game) {
        this.game = game;
    }

    /**
     * 表示消息的类型
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSeqid() {
        return seqid;
    }

    public void setSeqid(long seqid) {
        this.seqid = seqid;
    }

    public RoleInfo getSrcRoleInfo() {
        return srcRoleInfo;
    }

    public void setSrcRoleInfo(RoleInfo srcRoleInfo) {
        this.srcRoleInfo = srcRoleInfo;
    }

    @Override
    public String toString() {
        return "ChatMsgInfo{" +
                "channelid=" + channelid +
                ", msgid=" + msgid +
                ", srcRoleInfo=" + srcRoleInfo +
                ", game='" + game + '\'' +
                ", msg=" + msg +
                ", name='" + name + '\'' +
                ", serverid=" + serverid +
                ", msgTime=" + msgTime +
                ", msgType=" + msgType +
                ", errMsg='" + errMsg + '\'' +
                ", type=" + type +
                ", seqid=" + seqid +
                '}';
    }

}
