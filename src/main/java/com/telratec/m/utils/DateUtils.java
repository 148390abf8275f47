/*
 * Date helpers for chat display: parsing and formatting, a relative timestamp label, a five-minute
 * closeness test for grouping messages, and a same-day check built on calendar year plus day of
 * year.
 */
package com.telratec.m.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	/** 聊天记录中相邻两条消息不单独显示时间的间隔（毫秒） **/
	private static final long TIME_INTERVAL = 5 * 60 * 1000;

	/**
	 * 按格式解析，失败时返回 null
	 */
	public static Date StringToDate(String dateStr, String format) {
		if (dateStr == null) {
			return null;
		}
		try {
			// Parse errors give null; the default locale supplies month and weekday names for the
			// pattern.
			return new SimpleDateFormat(format, Locale.getDefault()).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(long time, SimpleDateFormat format) {
		return format.format(new Date(time));
	}

	/**
	 * 聊天时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "M月d日 HH:mm"，更早 "yyyy年M月d日 HH:mm"
	 */
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		String pattern;
		if (isSameDay(now, target)) {
			pattern = "HH:mm";
		} else {
			Calendar yesterday = Calendar.getInstance();
			// Subtracting a day through Calendar crosses month and year boundaries, so on 1
			// January "yesterday" is 31 December of the prior year.
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			if (isSameDay(yesterday, target)) {
				pattern = "昨天 HH:mm";
			} else if (now.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
				pattern = "M月d日 HH:mm";
			} else {
				pattern = "yyyy年M月d日 HH:mm";
			}
		}
		// Locale.CHINA is fixed so the labels render the same whatever the device locale.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 两个时间相差不到 5 分钟
	 */
	public static boolean isCloseEnough(long time1, long time2) {
		// E.g. 299999 ms apart gives true, while exactly 300000 ms apart gives false.
		return Math.abs(time1 - time2) < TIME_INTERVAL;
	}

	public static boolean isToday(long time) {
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(time);
		return isSameDay(Calendar.getInstance(), target);
	}

	private static boolean isSameDay(Calendar c1, Calendar c2) {
		// Comparing day of year alone would match the same date in different years, hence the year
		// check as well.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
