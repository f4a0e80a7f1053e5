/*
 * Keeps one accepted-tap time for the whole process and decides for each tap whether it falls
 * within 500 ms of it. Dropped taps do not move that time; e.g. a tap accepted at 1000 drops one
 * at 1300 and lets one at 1500 through.
 */
package ctrip.android.schedule.util;

import android.os.SystemClock;

/**
 * Drops taps that follow the last accepted tap anywhere in the module within 500 ms.
 */
public class CheckFastClick {
    private static final long INTERVAL = 500;
    /**
     * Starting at -500 lets the first tap through even when the uptime is below 500 ms.
     */
    private static long lastClickTime = -INTERVAL;

    /** True when this tap comes too soon after the last accepted one (and is to be dropped). */
    public static synchronized boolean isFastDoubleClickGlobal() {
        long now = SystemClock.uptimeMillis();
        // A negative difference counts as not too soon.
        if (now - lastClickTime >= 0 && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** True when this tap is to be taken. */
    public static boolean isValidClickGlobal() {
        return !isFastDoubleClickGlobal();
    }
}
