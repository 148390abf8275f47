/*
 * Event describing a download by URL and state code, with progress and speed figures; every field
 * is set once at construction.
 */
package com.telratec.m.event;

public class EventDownload {

	/**
	 * The state codes run STARTED=1, LOADING=2, FAILURE=3, CANCELLED=4, SUCCESS=5, so they do not
	 * follow the declaration order.
	 */
	public static final int CANCELLED = 4;
	public static final int SUCCESS = 5;
	public static final int FAILURE = 3;
	public static final int LOADING = 2;
	public static final int STARTED = 1;
	private String url;
	private int state;
	private int progress;
	private int speed;

	public EventDownload(String url, int state, int progress, int speed) {
		this.url = url;
		this.state = state;
		this.progress = progress;
		this.speed = speed;
	}

	/**
	 * Progress and speed default to 0 when only a URL and state are reported.
	 */
	public EventDownload(String url, int state) {
		this(url, state, 0, 0);
	}

	public String getUrl() {
		return url;
	}

	public int getState() {
		return state;
	}

	public int getProgress() {
		return progress;
	}

	public int getSpeed() {
		return speed;
	}

	@Override
	public String toString() {
		return "EventDownload{" +
				"url='" + url + '\'' +
				", state=" + state +
				", progress=" + progress +
				", speed=" + speed +
				'}';
	}
}
