/*
 * Event carrying the updated chat message count as a long value.
 */
package com.telratec.m.event;

/**
 * 更新聊天消息数量
 */
public class EventChatMsgCount {

    public EventChatMsgCount(long count) {
        this.count = count;
    }

    public long count;
}
