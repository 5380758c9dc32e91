// Replacement for xUtils 2's LogUtils, written from this app's calls.
package com.lidroid.xutils.util;

import android.util.Log;

/** Logs to android.util.Log with the tag "xUtils". */
public class LogUtils {

	public static final String TAG = "xUtils";

	private LogUtils() {
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
