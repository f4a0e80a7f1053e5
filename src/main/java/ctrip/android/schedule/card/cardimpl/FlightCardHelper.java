/*
 * Maps airline codes to display names with a fixed table, and opens a flight order's detail
 * through the bus.
 */
package ctrip.android.schedule.card.cardimpl;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.business.bus.Bus;

/**
 * What flight cards (1/2) show and open.
 */
public class FlightCardHelper {
    private static final Map<String, String> AIRLINES = new HashMap<String, String>();

    static {
        // Flat array of code and name pairs, read two at a time below; its length must stay even.
        String[] airlines = {"CA", "中国国航", "MU", "东方航空", "CZ", "南方航空", "HU", "海南航空", "3U", "四川航空",
                "ZH", "深圳航空", "MF", "厦门航空", "FM", "上海航空", "JL", "日本航空", "NH", "全日空", "AF", "法国航空",
                "LH", "汉莎航空"};
        for (int i = 0; i < airlines.length; i += 2) {
            AIRLINES.put(airlines[i], airlines[i + 1]);
        }
    }

    /** The airline's name for its code; the code itself for an airline not known here. */
    public static String getAirLineName(String airlineCode) {
        String name = AIRLINES.get(airlineCode);
        // A known code returns its name, an unknown code returns itself, and null returns "" so
        // callers never get null.
        return name != null ? name : airlineCode == null ? "" : airlineCode;
    }

    /** Opens the order's detail in the flight business (its bus job "flight/order_detail"). */
    public static void goOrderDetail(Activity activity, TravelOrderInformationModel model) {
        // Passes only the orderID; the flight business resolves the rest.
        Bus.callData(activity, "flight/order_detail", model.orderID);
    }
}
