/*
 * Deletion event holding a topic id and a list position, both public and left for the sender to
 * fill.
 */
package com.telratec.m.event;

/**
 * 删除话题
 */
public class EventTopicDelete {
    public String id;
    public int position;

}
