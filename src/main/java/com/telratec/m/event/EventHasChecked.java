/*
 * Event pairing a position index with a checked flag. Both values can be changed later through
 * setters, and the flag is read with getHasChecked.
 */
package com.telratec.m.event;

public class EventHasChecked {
    private int index;
    private boolean hasChecked;

    public EventHasChecked(int index, boolean hasChecked) {
        this.index = index;
        this.hasChecked = hasChecked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean getHasChecked() {
        return hasChecked;
    }

    public void setHasChecked(boolean checked) {
        hasChecked = checked;
    }
}
