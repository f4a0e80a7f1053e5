package ctrip.android.schedule.util;

import android.app.Activity;
import android.content.Intent;

import ctrip.business.bus.Bus;

public class ScheduleAppUtil {
    public static final String ACTION_FILTER = "ctrip.android.schedule.action.filter";

    /**
     * Opens the trip filter, which the schedule home (the host's home screen) shows for this action.
     */
    public static void jump2Filter(Activity activity) {
        Intent intent = new Intent(activity, (Class) Bus.callData(activity, "publicproduct/GET_HOME_CLASSNAME", new Object[0]));
        intent.setAction(ACTION_FILTER);
        activity.startActivity(intent);
    }
}
