package ctrip.base.logical.component.controler;

import android.util.DisplayMetrics;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Stand-in for the platform's app controller: the window size, from the display's metrics.
 */
public class CtripAppController {

    public static int getWindowWidth() {
        return metrics().widthPixels;
    }

    public static int getWindowHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return CtripBaseApplication.getInstance().getResources().getDisplayMetrics();
    }
}
