/*
 * Serializable holder of unread counts for messages, comments and diggs, plus three independent
 * has-new flags. All six values are mutable through paired getters and setters.
 */
package com.telratec.m.event;

import java.io.Serializable;

public class EventNewMessage implements Serializable {

    /**
     * The flags are stored apart from the counts, so a count above zero never sets a flag on its
     * own, and a flag can be true while its count is 0.
     */
    private boolean hasNewMessage;
    private int newCommentCount;
    private int newDiggCount;
    private int newMessageCount;
    private boolean hasNewComment;
    private boolean hasNewPraise;

    /**
     * The no-argument form gives an empty state: no new message and all three counts zero.
     */
    public EventNewMessage() {
        this(false, 0, 0, 0);
    }

    /**
     * Only hasNewMessage and the three counts are set here. hasNewComment and hasNewPraise start
     * false and change only through their setters.
     */
    public EventNewMessage(boolean hasNewMessage, int newMessageCount, int newCommentCount, int newDiggCount) {
        this.newMessageCount = newMessageCount;
        this.hasNewMessage = hasNewMessage;
        this.newCommentCount = newCommentCount;
        this.newDiggCount = newDiggCount;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public int getNewCommentCount() {
        return newCommentCount;
    }

    public void setNewCommentCount(int newCommentCount) {
        this.newCommentCount = newCommentCount;
    }

    public int getNewDiggCount() {
        return newDiggCount;
    }

    public void setNewDiggCount(int newDiggCount) {
        this.newDiggCount = newDiggCount;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public boolean isHasNewComment() {
        return hasNewComment;
    }

    public void setHasNewComment(boolean hasNewComment) {
        this.hasNewComment = hasNewComment;
    }

    public boolean isHasNewPraise() {
        return hasNewPraise;
    }

    public void setHasNewPraise(boolean hasNewPraise) {
        this.hasNewPraise = hasNewPraise;
    }
}
