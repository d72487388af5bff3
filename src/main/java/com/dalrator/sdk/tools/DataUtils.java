package com.dalrator.sdk.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day checks for dates written "yyyy-MM-dd" (a time after the date is ignored).
 */
public class DataUtils {

	public static boolean IsToday(String day) throws ParseException {
		return IsToday(day, System.currentTimeMillis());
	}

	/** Whether the date is the day of the given time (ms). */
	public static boolean IsToday(String day, long currentTime) throws ParseException {
		return daysBefore(day, currentTime) == 0;
	}

	public static boolean IsYesterday(String day) throws ParseException {
		return IsYesterday(day, System.currentTimeMillis());
	}

	/** Whether the date is the day before the given time (ms). */
	public static boolean IsYesterday(String day, long currentTime) throws ParseException {
		return daysBefore(day, currentTime) == 1;
	}

	private static int daysBefore(String day, long currentTime) throws ParseException {
		Calendar date = Calendar.getInstance();
		date.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day));
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(currentTime);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		long days = (now.getTimeInMillis() - date.getTimeInMillis()) / (24L * 3600 * 1000);
		return (int) days;
	}
}
