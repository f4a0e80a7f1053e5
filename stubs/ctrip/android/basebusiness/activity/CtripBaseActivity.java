package ctrip.android.basebusiness.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the newer platform's activity base: a FragmentActivity. The host's screens of that
 * generation extend it; ScheduleSetLauncher opens its panel only from one of them.
 */
public class CtripBaseActivity extends FragmentActivity {
}
