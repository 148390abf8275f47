/*
 * Notification event whose int id names the update to perform; UPDATE_MESSAGE_COUNT is 1.
 */
package com.telratec.m.event;

/**
 * 消息通知
 */
public class EventNotification {

    public final static int UPDATE_MESSAGE_COUNT = 1;

    public EventNotification(int id) {
        this.id = id;
    }

    public int id;
}
