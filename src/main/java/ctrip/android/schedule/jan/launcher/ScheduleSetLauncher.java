/*
 * Launches the schedule settings screen, passing the caller's bundle as extras, from the app's
 * current activity without a transition animation.
 */
package ctrip.android.schedule.jan.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.schedule.jan.activity.ScheduleSetActivity;
import ctrip.base.component.CtripBaseApplication;

public class ScheduleSetLauncher {
    public static void openScheduleSet(Context context, Bundle bundle) {
        if (context == null || !(context instanceof CtripBaseActivity)){
            return;
        }
        // The passed context only builds the intent; the application's current activity performs
        // the launch.
        Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
        Intent intent = new Intent(context, ScheduleSetActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Zero ids turn off both the enter and exit animations.
        activity.overridePendingTransition(0, 0);
    }
}
