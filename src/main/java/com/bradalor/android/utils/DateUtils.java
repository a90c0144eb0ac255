package com.bradalor.android.utils;

import android.content.Context;

import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static long sLastMillis;

	public static long currentSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The current time in milliseconds. Callers use it as the local primary key of new rows, often
	 * several in one loop, so each call returns a value greater than the one before (at least the
	 * last value plus one).
	 */
	public static synchronized long currentMillis() {
		long now = System.currentTimeMillis();
		if (now <= sLastMillis) {
			now = sLastMillis + 1;
		}
		sLastMillis = now;
		return now;
	}

	/**
	 * Number of calendar days from start to end, both counted, in the default time zone: the same
	 * day gives 1, the next day 2. This is a trip's day count and a dated day's number. A null
	 * date gives 0.
	 */
	public static int daysBetween(Date start, Date end) {
		if (start == null || end == null) {
			return 0;
		}
		return (int) (dayIndex(end) - dayIndex(start)) + 1;
	}

	/**
	 * True when both dates fall on the same calendar day in the default time zone. Two nulls count
	 * as the same day, one null does not.
	 */
	public static boolean sameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return date1 == date2;
		}
		return dayIndex(date1) == dayIndex(date2);
	}

	/**
	 * Date with year, in the locale's form, e.g. "May 3, 2014" or "2014年5月3日". Null gives "".
	 */
	public static String longString(Context context, Date date) {
		return format(context, date, android.text.format.DateUtils.FORMAT_SHOW_DATE
				| android.text.format.DateUtils.FORMAT_SHOW_YEAR);
	}

	/**
	 * Date with year and short weekday, e.g. "Sat, May 3, 2014". Null gives "".
	 */
	public static String longString2(Context context, Date date) {
		return format(context, date, android.text.format.DateUtils.FORMAT_SHOW_DATE
				| android.text.format.DateUtils.FORMAT_SHOW_YEAR
				| android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY
				| android.text.format.DateUtils.FORMAT_ABBREV_WEEKDAY);
	}

	/**
	 * Numeric month and day without year, e.g. "5/3". Null gives "".
	 */
	public static String shortString(Context context, Date date) {
		return format(context, date, android.text.format.DateUtils.FORMAT_SHOW_DATE
				| android.text.format.DateUtils.FORMAT_NO_YEAR
				| android.text.format.DateUtils.FORMAT_NUMERIC_DATE);
	}

	private static String format(Context context, Date date, int flags) {
		if (date == null) {
			return "";
		}
		return android.text.format.DateUtils.formatDateTime(context, date.getTime(), flags);
	}

	private static long dayIndex(Date date) {
		long local = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
		long day = local / DAY_MILLIS;
		if (local < 0 && local % DAY_MILLIS != 0) {
			day--;
		}
		return day;
	}
}
