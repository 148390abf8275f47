/*
 * Event carrying a login state code in a public field.
 */
package com.telratec.m.event;

public class EventLogin {

	public int state;

	public EventLogin(int state) {
		this.state = state;
	}

}
