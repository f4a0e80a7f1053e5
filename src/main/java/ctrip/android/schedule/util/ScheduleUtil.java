package ctrip.android.schedule.util;

import android.content.Context;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;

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
}
