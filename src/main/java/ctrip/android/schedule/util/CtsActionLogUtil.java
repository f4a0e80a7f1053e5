/*
 * Adds page-view entries to the platform's action log, written to the Android log under the
 * inherited TAG.
 */
package ctrip.android.schedule.util;

import android.util.Log;

import ctrip.base.logical.util.CtripActionLogUtil;

/**
 * The action log of the module's newer version: the platform's action log, and the page views.
 */
public class CtsActionLogUtil extends CtripActionLogUtil {

    public static void logPage(String pageCode) {
        Log.i(TAG, "page " + pageCode);
    }
}
