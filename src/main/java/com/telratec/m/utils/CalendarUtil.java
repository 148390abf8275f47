/*
 * Date arithmetic for laying out the check-in calendar grid.
 */
package com.telratec.m.utils;

import java.util.Calendar;

/**
 * 签到日历
 */
public class CalendarUtil {

	public static boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * @param month 1~12
	 */
	public static int getDaysOfMonth(boolean isLeapYear, int month) {
		// Any month other than 2, 4, 6, 9 and 11, including out-of-range values, gives 31.
		switch (month) {
		case 2:
			return isLeapYear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/**
	 * 该月1日是星期几：周日为 1，周一为 2 …… 周六为 7（日历从周日开始排）
	 *
	 * @param month 1~12
	 */
	public static int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear drops the current time fields; month - 1 is needed because Calendar months start
		// at 0.
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
}
