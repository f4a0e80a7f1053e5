package ctrip.base.logical.util;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the platform's action log: each code goes to the Android log under the tag
 * "CtripActionLog".
 */
public class CtripActionLogUtil {
    public static final String TAG = "CtripActionLog";

    public static void logCode(String code) {
        Log.i(TAG, code);
    }

    /** A code with its values. */
    public static void logCode(String code, Map<?, ?> values) {
        Log.i(TAG, code + " " + values);
    }
}
