package ctrip.business.util;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Stand-in for the platform's device helper: dip to pixels with the display's density.
 */
public class DeviceInfoUtil {

    public static int getPixelFromDip(float dip) {
        float density = CtripBaseApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
