/*
 * Event carrying a single download count, set only at construction.
 */
package com.telratec.m.event;

public class EventDownloadCount {

	private int count;

	public EventDownloadCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
