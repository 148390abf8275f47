/*
 * Carries one favourite change as an event object: the kind of item, its id, and whether it is now
 * marked. The fields are public and also readable through getters, with getMarkId returning id.
 */
package com.telratec.m.event;

/**
 * 收藏状态变化：type 1 为频道，2 为帖子；id 为频道或帖子的 id。
 */
public class EventFavoriteChange {

    public int type;
    public String id;
    public boolean isMark;

    public EventFavoriteChange(int type, String id, boolean isMark) {
        this.type = type;
        this.id = id;
        this.isMark = isMark;
    }

    public int getType() {
        return type;
    }

    public boolean isMark() {
        return isMark;
    }

    public String getMarkId() {
        return id;
    }
}
