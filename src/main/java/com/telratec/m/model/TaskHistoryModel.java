/*
 * BaseModel response whose payload is a TaskHistoryData, read via getData.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

public class TaskHistoryModel extends BaseModel {
	private TaskHistoryData data;

	public TaskHistoryData getData() {
		return data;
	}
}
