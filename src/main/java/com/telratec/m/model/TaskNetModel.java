/*
 * hasTaskFinished is true only when data exists and its _task list is non-null and non-empty.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

public class TaskNetModel extends BaseModel{
	public TaskNetData data;

	public boolean hasTaskFinished()
	{
		return (data != null && data._task != null && !data._task.isEmpty());
	}
}
