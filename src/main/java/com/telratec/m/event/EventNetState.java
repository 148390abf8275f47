/*
 * Event reporting whether the network is connected, fixed at construction.
 */
package com.telratec.m.event;

public class EventNetState {

    private boolean isConnected;

    public EventNetState(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
