/*
 * Forwards to another business through Bus.callData, passing the activity as the context and the
 * order ID as the job's data; the class keeps no state.
 */
package ctrip.android.schedule.util;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.business.bus.Bus;

/**
 * Pages of other businesses that the cards open.
 */
public class ScheduleHelper {

    /** Opens the hotel order's detail in the hotel business (its bus job "hotel/order_detail"). */
    public static void gotoHotelOrderDetail(CtripBaseActivityV2 activity, long orderID) {
        Bus.callData(activity, "hotel/order_detail", orderID);
    }
}
