package ctrip.android.host;

import android.os.Bundle;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.schedule.jan.activity.ScheduleWayActivity;

/**
 * The example host's screen: it calls the module's route named by the "route" extra, with the
 * Bundle in the "params" extra, as the host app does. Until the module's bus object is in the
 * build, it makes the same call that the route makes.
 */
public class HostActivity extends CtripBaseActivityV2 {
    public static final String EXTRA_ROUTE = "route";
    public static final String EXTRA_PARAMS = "params";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String route = getIntent().getStringExtra(EXTRA_ROUTE);
        Bundle params = getIntent().getBundleExtra(EXTRA_PARAMS);
        if ("ctsJan/jmp_way".equals(route)) {
            ScheduleWayActivity.start(this, params);
        } else if (route != null) {
            throw new IllegalArgumentException("no such route in the example host: " + route);
        }
    }
}
