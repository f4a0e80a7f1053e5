/*
 * Logs through android.util.Log at debug, error and warning levels; the one-argument methods use
 * the module's tag.
 */
package ctrip.android.schedule.util;

import android.util.Log;

/**
 * The module's log, under the tag "CTSchedule".
 */
public class TLog {
    private static final String TAG = "CTSchedule";

    /**
     * Identical to d(message).
     */
    public static void dlog(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    /**
     * The tag overloads use the caller's tag instead of the module's tag.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void dlog(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }}
