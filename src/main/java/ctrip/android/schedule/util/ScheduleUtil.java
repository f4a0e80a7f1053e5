package ctrip.android.schedule.util;

import android.content.Context;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationManager;
import ctrip.base.core.util.CommonUtil;

public class ScheduleUtil {
    private static final DisplayImageOptions DEFAULT_DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    /**
     * Whether the network is up; when it is not, says so in a toast.
     */
    public static boolean isNetworkOkOrShowToast(Context context) {
        boolean connected = ScheduleWrapperApi.isNetworkConnected();
        if (!connected) {
            CommonUtil.showToast("当前未连接网络");
        }
        return connected;
    }

    public static DisplayImageOptions getDefatulDisplayImageOption() {
        return DEFAULT_DISPLAY_IMAGE_OPTIONS;
    }

    /**
     * The last coordinate that the location service got; (0, 0) before any fix.
     */
    public static CTCoordinate2D getCacheCoordinate() {
        CTCoordinate2D coordinate = CTLocationManager.getCachedCoordinate();
        return coordinate != null ? coordinate : new CTCoordinate2D();
    }

    /**
     * Whether the two strings are a latitude and a longitude in range, other than (0, 0).
     */
    public static boolean isLegalLocation(String latitude, String longitude) {
        if (latitude == null || longitude == null) {
            return false;
        }
        try {
            double lat = Double.parseDouble(latitude);
            double lon = Double.parseDouble(longitude);
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && (lat != 0 || lon != 0);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
