/*
 * Event pairing a position index with a flag that turns edit mode on or off. Both values stay
 * changeable through setters after construction.
 */
package com.telratec.m.event;

public class EventEditStateChange {
    private int index;
    private boolean editEnable;

    public EventEditStateChange(int index, boolean editEnable) {
        this.index = index;
        this.editEnable = editEnable;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isEditEnable() {
        return editEnable;
    }

    public void setEditEnable(boolean editEnable) {
        this.editEnable = editEnable;
    }
}
