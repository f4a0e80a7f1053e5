/*
 * Static entry points that open the schedule screens. Each method first returns without doing
 * anything unless the context is a CtripBaseActivityV2. Some build an Intent themselves and start
 * it from the application's current activity, falling back to the passed context, with transitions
 * turned off. Others hand the context and bundle to the target activity's own start or launch
 * method. The overseas map copies three known extras out of the bundle.
 */
package ctrip.android.schedule.jan.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.schedule.jan.activity.ScheduleCheckInVoucherActivity;
import ctrip.android.schedule.jan.activity.ScheduleDetailShareGuideActivity;
import ctrip.android.schedule.jan.activity.ScheduleHistoryActivity;
import ctrip.android.schedule.jan.activity.SchedulePoiLineDetailActivity;
import ctrip.android.schedule.jan.activity.ScheduleWayActivity;
import ctrip.android.schedule.jan.activity.ScheduleWeatherRecommendActivity;
import ctrip.android.schedule.jan.activity.TravelScheduleMapOverseaActivity;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.base.logical.component.CtripBaseApplication;

public class ScheduleNavigator {

    public static void startAddCardActivity(Context context) {
        if(context == null || !(context instanceof CtripBaseActivityV2)) return;
        // The launch goes through the application's current activity, or the passed context when
        // there is none. overridePendingTransition(0,0) turns the transition animation off.
        Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
        Intent intent;
        if (activity != null){
            intent = new Intent(activity, ScheduleAddCardActivity.class);
        } else {
            intent = new Intent(CtripBaseApplication.getInstance(), ScheduleAddCardActivity.class);
            activity = (Activity) context;
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    /**
     * 历史行程开始页面
     * @param context
     */
    public static void startHistoryActivity(Context context) {
        if(context == null || !(context instanceof CtripBaseActivityV2)) return;

        // Picks the launcher in the same way as startAddCardActivity: the current activity if
        // there is one, otherwise the passed context.
        Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
        Intent intent;
        if (activity != null){
            intent = new Intent(activity, ScheduleHistoryActivity.class);
        } else {
            intent = new Intent(CtripBaseApplication.getInstance(), ScheduleHistoryActivity.class);
            activity = (Activity) context;
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    public static void startWayActivity(Context context, Bundle bundle) {
        if(context == null || !(context instanceof CtripBaseActivityV2)) return;
        // The bundle is passed on unchanged; the target activity reads it.
        ScheduleWayActivity.start(context, bundle);
    }

    public static void startWeatherRecommendActivity(Context context, Bundle bundle) {
        if(context == null || !(context instanceof CtripBaseActivityV2)) return;
        // Delegates in the same way to the weather recommendation screen's own start method.
        ScheduleWeatherRecommendActivity.start(context, bundle);
    }

    public static void startMapOverseaActivity(Context context, Bundle bundle) {
        if(context == null || !(context instanceof CtripBaseActivityV2)) return;
        Intent intent = new Intent(context, TravelScheduleMapOverseaActivity.class);
        // Only these three keys are copied. Keys missing from the bundle arrive as null, false and
        // 0, and a null bundle starts the map with no extras.
        if (bundle != null) {
            intent.putExtra("TRAVELDAY_TIME",
                    bundle.getString("TRAVELDAY_TIME"));
            intent.putExtra("is_offline_data",
                    bundle.getBoolean("is_offline_data"));
            intent.putExtra("force_pos",
                    bundle.getInt("force_pos") );
        }
        context.startActivity(intent);
        // The first argument is the enter animation resource and 0 means no exit animation; this
        // runs only when the context is an Activity.
        if (context instanceof Activity) {
            ( (Activity) context).overridePendingTransition(2130968644, 0);
        }
    }

    public static void startPoiLineDetailActivity(Context context, Bundle bundle) {
        if(context == null || !(context instanceof CtripBaseActivityV2)) return;
        // Unlike startAddCardActivity, the Intent is always built from the passed context, while
        // the current activity, when present, is what starts it.
        Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
        if (activity == null) activity = (Activity) context;
        Intent intent;
        intent  = new Intent(context, SchedulePoiLineDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    public static void startCheckInVoucherActivity(Context mContext, Bundle bundle) {
        if(mContext == null || !(mContext instanceof CtripBaseActivityV2)) return;
        // The bundle goes to the activity's launch method as is.
        ScheduleCheckInVoucherActivity.launch(mContext, bundle);
    }

    public static void startShareGuideActivity(Context context) {
        if(context == null || !(context instanceof CtripBaseActivityV2)) return;
        // Same launcher choice as startPoiLineDetailActivity, with no extras.
        Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
        if (activity == null) activity = (Activity) context;
        Intent intent;
        intent  = new Intent(context, ScheduleDetailShareGuideActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }
}
