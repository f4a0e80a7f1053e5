package ctrip.business.bus;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's bus: each business registers its bus object under its host name,
 * and a call with a url "host/job" goes to that object's doDataJob. A url whose host has no bus
 * object gives null.
 */
public class Bus {
    private static final Map<String, BusObject> OBJECTS = new HashMap<String, BusObject>();

    public static synchronized void register(BusObject busObject) {
        OBJECTS.put(busObject.getHost(), busObject);
    }

    public static Object callData(Context context, String url, Object... params) {
        BusObject busObject = find(url);
        return busObject != null ? busObject.doDataJob(context, url, params) : null;
    }

    private static synchronized BusObject find(String url) {
        if (url == null) {
            return null;
        }
        int slash = url.indexOf('/');
        return OBJECTS.get(slash >= 0 ? url.substring(0, slash) : url);
    }
}
