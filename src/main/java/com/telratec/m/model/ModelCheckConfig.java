/*
 * Check-in state for the month: streak length, streak rewards, days already checked in, today's
 * date as a yyyy-MM-dd string, and whether today is done.
 */
package com.telratec.m.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 签到信息（user_check_in_list 的 data）
 */
public class ModelCheckConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 连续签到天数 */
	public int check_in_con_day_num;
	/** 连续签到奖励 */
	public ArrayList<ModelTask> check_in_con_list;
	/** 本月已签到的日期（几号） */
	public List<Integer> check_in_list;
	/** 当前日期，格式 "2014-08-31" */
	public String current_date;
	public boolean is_today_check_in;
}
