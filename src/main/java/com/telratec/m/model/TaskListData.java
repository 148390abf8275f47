/*
 * Credit, experience, and current and next level numbers for the task list.
 */
package com.telratec.m.model;

public class TaskListData {
	public int credit_all;
	public int up_need_exp;
	public int exp_all;
	public int current_level;
	public int next_level;
}
