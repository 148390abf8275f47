/*
 * Event carrying a follow-state code and the uid of the user it applies to.
 */
package com.telratec.m.event;

import android.text.TextUtils;

/**
 * 关注事件发生变化
 */
public class EventRelationChannged {

    public EventRelationChannged(int state, String uid) {
        this.state = state;
        this.uid = uid;
    }


    public String uid;
    public int state;

    /**
     * Two events are equal only when this uid is non-empty and matches the other's uid; state is
     * ignored. With an empty uid an event is not even equal to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (null != o && o instanceof EventRelationChannged && !TextUtils.isEmpty(uid)) {
            String target = ((EventRelationChannged) o).uid;
            return uid.equals(target);
        }
        return false;
    }
}
