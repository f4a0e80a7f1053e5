package ctrip.android.bus;

import android.content.Context;

/**
 * Stand-in for the newer platform's bus: the same bus as ctrip.business.bus.Bus.
 */
public class Bus {

    public static Object callData(Context context, String url, Object... params) {
        return ctrip.business.bus.Bus.callData(context, url, params);
    }
}
