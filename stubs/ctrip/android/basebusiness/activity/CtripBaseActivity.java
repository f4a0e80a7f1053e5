package ctrip.android.basebusiness.activity;

import ctrip.android.activity.CtripBaseActivityV2;

/**
 * Stand-in for the newer platform's activity base: the older platform's activity base
 * (CtripBaseActivityV2: page code, leaving the screen, permission results) under the newer
 * generation's name. The host's screens of that generation extend it; ScheduleSetLauncher opens
 * its panel only from one of them.
 */
public class CtripBaseActivity extends CtripBaseActivityV2 {
}
