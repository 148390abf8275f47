/*
 * Holds two task lists, period and disposable, readable only through their getters.
 */
package com.telratec.m.model;

import java.util.List;

public class TaskInfoList {
	private List<TaskInfo> period;
	private List<TaskInfo> disposable;

	public List<TaskInfo> getPeriod() {
		return period;
	}

	public List<TaskInfo> getDisposable() {
		return disposable;
	}
}
