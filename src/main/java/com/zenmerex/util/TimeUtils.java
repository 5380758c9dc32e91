/*
 * Formats dates in the default locale as a full date and time or as hours and minutes.
 */
package com.zenmerex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

	/** 例如 2015-03-08 19:28:05 */
	public static String format(Date date) {
		// A new formatter per call means no SimpleDateFormat instance is ever shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
	}

	/** 例如 19:28 */
	public static String formatTime(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
	}
}
