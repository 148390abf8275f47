/*
 * Keeps two unread counters, comments and diggs, each with a getter and setter. Both read 0 until
 * they are set, since int fields default to zero.
 */
package com.telratec.m.model;

public class UnreadDataModel {
    private int unreadCommentCount;
    private int unreadDiggCount;

    public int getUnreadCommentCount() {
        return unreadCommentCount;
    }

    public void setUnreadCommentCount(int unreadCommentCount) {
        this.unreadCommentCount = unreadCommentCount;
    }

    public int getUnreadDiggCount() {
        return unreadDiggCount;
    }

    public void setUnreadDiggCount(int unreadDiggCount) {
        this.unreadDiggCount = unreadDiggCount;
    }
}
