/*
 * Formats and parses dates, creating a fresh SimpleDateFormat on every call because that class is
 * not thread-safe. Server times are in seconds, so parsing divides Java milliseconds by 1000 and
 * formatting multiplies by 1000.
 */
package com.zaltevel.cloudtree.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期工具。与服务端交换的时间为秒级时间戳。
 */
public class DateUtil {

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA);
	}

	/**
	 * An unparsable string yields the current time instead of an exception, so bad input turns
	 * into a timestamp for now.
	 */
	private static Date parse(String pattern, String date) {
		try {
			return format(pattern).parse(date);
		} catch (ParseException e) {
			return new Date();
		}
	}

	/** 当前毫秒时间 */
	public static long getTimestamp() {
		return System.currentTimeMillis();
	}

	/** 签到日期 yyyy-MM-dd */
	public static String getCheckInDay() {
		return format("yyyy-MM-dd").format(new Date());
	}

	public static String getCurrentDate() {
		return format("yyyy-MM-dd").format(new Date());
	}

	/** yyyy-MM-dd 转 Date */
	public static Date ConverToDate(String date) {
		return parse("yyyy-MM-dd", date);
	}

	public static Date getStringToDay(String date) {
		return parse("yyyy-MM-dd", date);
	}

	/** 毫秒时间转 yyyy-MM-dd HH:mm */
	public static String getDateToString(long time) {
		return format("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** 预约时间 "yyyy-MM-dd H:mm" 转秒级时间戳("24:00" 即次日 0 点) */
	public static long getStringToDate(String time) {
		return parse("yyyy-MM-dd H:mm", time).getTime() / 1000;
	}

	/** yyyy-MM-dd 转秒级时间戳 */
	public static long getStringToTimestamp(String date) {
		return parse("yyyy-MM-dd", date).getTime() / 1000;
	}

	/** 秒级时间戳转 yyyy-MM-dd */
	public static String times(String time) {
		// The string is trimmed first; non-numeric text throws NumberFormatException.
		return format("yyyy-MM-dd").format(new Date(Long.parseLong(time.trim()) * 1000));
	}

	/** 秒级时间戳转 yyyy-MM-dd HH:mm */
	public static String timesbymin(String time) {
		return format("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time.trim()) * 1000));
	}

	/** 从今天起五天的日期 yyyy-MM-dd */
	public static List<String> getFiveDayFromNow() {
		List<String> days = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so the list is always five consecutive days
		// starting with today.
		for (int i = 0; i < 5; i++) {
			days.add(format("yyyy-MM-dd").format(calendar.getTime()));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}
}
