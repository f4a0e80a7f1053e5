package ctrip.business.controller;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the platform's session: the signed-in user's id, which the example host (or a
 * test) sets; no id means nobody is signed in.
 */
public class BusinessController {
    private static final Map<CacheKeyEnum, String> ATTRIBUTES = new EnumMap<CacheKeyEnum, String>(CacheKeyEnum.class);

    public static synchronized String getAttribute(CacheKeyEnum key) {
        String value = ATTRIBUTES.get(key);
        return value != null ? value : "";
    }

    public static synchronized void setAttribute(CacheKeyEnum key, String value) {
        ATTRIBUTES.put(key, value);
    }
}
