/*
 * Level, experience and credit totals, plus a task list reachable only through getList, with
 * list_total stored beside it.
 */
package com.telratec.m.model;

import java.util.List;

public class TaskHistoryData {
	public int current_level;
	public int next_level;
	public int exp_all;
	public int up_need_exp;
	public int credit_all;
	public int exp_month;
	public int list_total;
	private List<TaskInfo> list;
	public List<TaskInfo> getList() {
		return list;
	}
}
