/*
 * Reply-deletion event whose id is set at construction; position stays 0 unless assigned.
 */
package com.telratec.m.event;

/**
 * 话题回复删除
 */
public class EventTopicReplyDelete {

    public int position;
    public String id;

    public EventTopicReplyDelete(String id) {
        this.id = id;
    }
}
