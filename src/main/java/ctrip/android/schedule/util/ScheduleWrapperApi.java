/*
 * Reads the device and app state that the module needs: connectivity, the offline trip list, the
 * signed-in user and URL routing. Every method reaches other services through the application or
 * static utilities, so no Context is needed.
 */
package ctrip.android.schedule.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.schedule.business.database.ScheduleDBUtils;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.logical.component.CtripBaseApplication;

public class ScheduleWrapperApi {

    public static boolean isNetworkConnected() {
        // Uses the application context, so a caller needs no Context of its own. With no active
        // network, info is null and the result is false.
        ConnectivityManager manager = (ConnectivityManager) CtripBaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The user's trip list as last kept offline; empty when none was kept.
     */
    @SuppressWarnings("unchecked")
    public static List<TravelOrderInformationModel> getScheduleListFromDB() {
        Object list = ScheduleDBUtils.readOfflineCache(MyTravelListCacheBean.OFFLINE_KEY_TRAVEL_LIST);
        // The cast succeeds for any List, so a list holding other types fails only when its items
        // are read. A new empty list is returned on every call when nothing was stored.
        return list != null ? (List<TravelOrderInformationModel>) list : new ArrayList<TravelOrderInformationModel>();
    }

    /** Whether a user is signed in. */
    public static boolean isLogin() {
        // A null or empty user ID means no user is signed in.
        return !TextUtils.isEmpty(ScheduleDBUtils.getUserID());
    }

    /** Opens the URL through the app's URL router; whether it was opened. */
    public static boolean isJumpByUrl(String url) {
        return IntentHandlerUtil.isJumpByUrl(url);
    }
}
