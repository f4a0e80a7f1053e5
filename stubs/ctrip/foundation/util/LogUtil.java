package ctrip.foundation.util;

import android.util.Log;

/**
 * Stand-in for the platform's log: to Android's log.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
