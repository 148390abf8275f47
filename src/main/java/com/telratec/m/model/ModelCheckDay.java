/*
 * One cell of the check-in calendar grid, with checked and selected flags.
 */
package com.telratec.m.model;

/**
 * 签到日历的一天，day 为 -1 表示空格
 */
public class ModelCheckDay {

	public int day;
	public boolean isChecked;
	public boolean isSelected;
}
