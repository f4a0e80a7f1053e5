/*
 * Keeps in-memory hand-offs between screens under generated keys and names airlines by code from a
 * fixed table. It also opens the host's home class, which the bus supplies, with the filter
 * action.
 */
package ctrip.android.schedule.util;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import ctrip.business.bus.Bus;

/**
 * Module helpers: hand-offs of data between screens in memory, airline names, and the jump to the
 * trip filter.
 */
public class ScheduleAppUtil {
    public static final String ACTION_FILTER = "ctrip.android.schedule.action.filter";
    /**
     * An entry stays here until takeData removes it.
     */
    private static final Map<String, Object> HANDOFFS = new HashMap<String, Object>();
    /**
     * One counter shared by all prefixes, so keys are unique across them: e.g. "map_1", then
     * "list_2".
     */
    private static final AtomicLong KEYS = new AtomicLong();
    /**
     * Codes outside this table are shown as the code itself.
     */
    private static final Map<String, String> AIRLINES = new HashMap<String, String>();

    static {
        AIRLINES.put("CA", "中国国际航空");
        AIRLINES.put("MU", "东方航空");
        AIRLINES.put("CZ", "南方航空");
        AIRLINES.put("HU", "海南航空");
        AIRLINES.put("MF", "厦门航空");
        AIRLINES.put("3U", "四川航空");
        AIRLINES.put("AF", "法国航空");
    }

    /** Keeps the data under a new key made from the prefix, until takeData takes it. */
    public static synchronized String putDataAndGenerateKey(String prefix, Object data) {
        String key = prefix + "_" + KEYS.incrementAndGet();
        HANDOFFS.put(key, data);
        return key;
    }

    /** The data kept under the key, which is then dropped; null for an unknown key. */
    public static synchronized Object takeData(String key) {
        // Removing on read means each key gives its data once; a second take returns null.
        return key != null ? HANDOFFS.remove(key) : null;
    }

    /** The airline's name, or its code when it is not one that the module knows. */
    public static String getAirLineName(String airlineCode) {
        String name = airlineCode != null ? AIRLINES.get(airlineCode) : null;
        // E.g. "CA" gives its name from the table, "ZZ" gives "ZZ", and null gives null.
        return name != null ? name : airlineCode;
    }

    /**
     * Opens the trip filter, which the schedule home (the host's home screen) shows for this action.
     */
    public static void jump2Filter(Activity activity) {
        // The bus returns the home activity class; the action tells that screen to show the
        // filter.
        Intent intent = new Intent(activity, (Class) Bus.callData(activity, "publicproduct/GET_HOME_CLASSNAME", new Object[0]));
        intent.setAction(ACTION_FILTER);
        activity.startActivity(intent);
    }

    /** The host's home screen (the schedule list), which the host names on the bus. */
    public static Class<?> getCtripHomeActivityClass() {
        return (Class<?>) Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME");
    }
}
