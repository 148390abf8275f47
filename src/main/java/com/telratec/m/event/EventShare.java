/*
 * Event naming the share platform as a string.
 */
package com.telratec.m.event;

public class EventShare {

    public EventShare(String platform) {
        this.platform = platform;
    }

    public String platform;
}
