/*
 * Stand-in for xUtils' LogUtils, which no registry reached here serves:
 * only the w(String) that the app calls, writing to Android's log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void w(String msg) {
        Log.w("LogUtils", msg);
    }
}
