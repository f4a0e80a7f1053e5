package ctrip.android.host;

import android.content.Context;

import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.business.bus.BusObject;

/**
 * The example host's own bus object (host "publicproduct"): GET_HOME_CLASSNAME answers the host's
 * home screen class. Its other modules' "order_detail" (flight, hotel, train; the order's id)
 * opens that order's detail page by its URL, as the host does; it answers whether it opened.
 * Registered under host "schedule" it stands for the host's schedule home.
 */
public class HostBusObject extends BusObject {

    public HostBusObject() {
        super("publicproduct");
    }

    /** For the host's other modules' bus objects (host "schedule": the schedule home's). */
    public HostBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(Context context, String url, Object... params) {
        if ("publicproduct/GET_HOME_CLASSNAME".equals(url)) {
            return HostActivity.class;
        } else if (url.equals(getHost() + "/order_detail")) {
            return IntentHandlerUtil.isJumpByUrl("https://example.com/" + getHost() + "/" + params[0]);
        } else if ("schedule/getShowPopFromSchedulePlanCount".equals(url)) {
            // The schedule home's count of the plans that the user made: the trips of the loaded
            // trip list that are no booked order.
            int plans = 0;
            for (TravelOrderInformationModel card : MyTravelListCacheBean.getInstance().getTravelCardList()) {
                plans += ScheduleUtil.isOrderCard(card) ? 0 : 1;
            }
            return plans;
        }
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String url, AsyncCallResultListener listener, Object... params) {
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
    }
}
