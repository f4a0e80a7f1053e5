package ctrip.android.host;

import android.os.Bundle;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.schedule.jan.launcher.ScheduleSetLauncher;

/**
 * The example host's screen of the newer platform generation (a CtripBaseActivity). As the host
 * app's schedule home does, it opens the module's settings panel through ScheduleSetLauncher, with
 * the Bundle in the "params" extra (filter_count, is_empty).
 */
public class HostSetActivity extends CtripBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getTitle());
        setContentView(title);
        Bundle params = getIntent().getBundleExtra(HostActivity.EXTRA_PARAMS);
        ScheduleSetLauncher.openScheduleSet(this, params != null ? params : new Bundle());
    }
}
