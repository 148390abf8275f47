/*
 * Task payload with three TaskInfo lists (period, list and disposable), plus a source string and a
 * total count.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.TaskInfo;

import java.io.Serializable;
import java.util.List;

public class NetModelSNSTaskInfo implements Serializable {
	public List<TaskInfo> period;
	public String source;
	public List<TaskInfo> list;
	public int total;
	public List<TaskInfo> disposable;

}
