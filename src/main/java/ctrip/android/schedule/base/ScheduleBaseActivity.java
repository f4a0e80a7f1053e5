package ctrip.android.schedule.base;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * The module's activity base of the newer version: the platform's activity base.
 */
public class ScheduleBaseActivity extends CtripBaseActivity {
}
