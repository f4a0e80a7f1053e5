/*
 * Declares switch keys and turns a switch on by storing "1" under the key joined with the
 * signed-in user's id in the module's preferences.
 */
package ctrip.android.schedule.common;

import ctrip.android.schedule.business.database.ScheduleDBUtils;
import ctrip.android.schedule.util.preference.SchedulePreference;

/**
 * The module's one-way switches of the newer version (a guide shown, a feature seen), kept per
 * signed-in user in the module's settings.
 */
public class CtsSwitchMgr {
    public static final String KEY_AUTH_GUIDE_TIP = "CTS_KEY_AUTH_GUIDE_TIP";
    public static final String KEY_DISCOVERY_GUIDE = "CTS_KEY_DISCOVERY_GUIDE";
    public static final String KEY_NEW_SUBSCRIBE_GUIDE = "CTS_KEY_NEW_SUBSCRIBE_GUIDE";
    public static final String KEY_SCHEDULE_PLAN_SWITCH = "CTS_KEY_SCHEDULE_PLAN_SWITCH";

    /** Turns the switch on for the signed-in user. */
    public static void trunOnWithUid(String key) {
        // The user id suffix keeps each account's switch apart: KEY_AUTH_GUIDE_TIP for user id 42
        // is stored as CTS_KEY_AUTH_GUIDE_TIP_42.
        SchedulePreference.getInstance().setString(key + "_" + ScheduleDBUtils.getUserID(), "1");
    }
}
