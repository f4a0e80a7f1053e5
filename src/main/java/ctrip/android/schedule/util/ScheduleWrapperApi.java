package ctrip.android.schedule.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ctrip.base.logical.component.CtripBaseApplication;

public class ScheduleWrapperApi {

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) CtripBaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
