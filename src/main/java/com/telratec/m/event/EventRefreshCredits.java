/*
 * Event carrying a credits value in a public field.
 */
package com.telratec.m.event;

public class EventRefreshCredits {
    public EventRefreshCredits(int credits) {
        this.credits = credits;
    }

    public int credits;
}
