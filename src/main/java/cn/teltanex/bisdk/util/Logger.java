/*
 * Static helpers that write each message to Android's log under the single tag LbManager, at error
 * (optionally with a throwable), debug, info or verbose level.
 */
package cn.teltanex.bisdk.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {
	private static final String TAG = "LbManager";

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(String msg) {
		Log.v(TAG, msg);
	}
}
