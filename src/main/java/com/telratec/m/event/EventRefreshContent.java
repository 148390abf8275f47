/*
 * Event carrying the id of the content whose comment list should be refreshed.
 */
package com.telratec.m.event;

/**
 * 刷新评论列表
 */
public class EventRefreshContent {


    public EventRefreshContent(String id) {
        this.id = id;
    }

    public String id;
}
