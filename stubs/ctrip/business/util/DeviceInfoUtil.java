package ctrip.business.util;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Stand-in for the platform's device helper: dip to pixels with the display's density, the
 * screen size, the Android version.
 */
public class DeviceInfoUtil {

    public static int getPixelFromDip(float dip) {
        float density = CtripBaseApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /** The display's width and height in pixels. */
    public static int[] getScreenSize(android.util.DisplayMetrics metrics) {
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getSDKVersionInt() {
        return android.os.Build.VERSION.SDK_INT;
    }
}
