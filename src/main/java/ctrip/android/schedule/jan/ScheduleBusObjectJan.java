/*
 * Routes named bus requests for the schedule module. Each recognized URL string either opens a
 * screen through ScheduleNavigator or returns a value: a new WeatherNotificationController, or a
 * Boolean telling whether the given context is a TravelScheduleMapOverseaActivity. Navigation
 * requests return null. The async and URL-job entry points do nothing.
 */
package ctrip.android.schedule.jan;

import android.content.Context;
import android.os.Bundle;

import ctrip.android.schedule.jan.activity.TravelScheduleMapOverseaActivity;
import ctrip.android.schedule.jan.calendar.ScheduleNavigator;
import ctrip.android.schedule.jan.notification.WeatherNotificationController;
import ctrip.business.bus.BusObject;

@SuppressWarnings("rawtypes")
public class ScheduleBusObjectJan extends BusObject {
    public ScheduleBusObjectJan(String s) {
        super(s);
    }

    /**
     * Compares url against each known key in turn, so at most one branch runs, and an unrecognized
     * url leaves result null.
     */
    @Override
    public Object doDataJob(final Context context, final String url, final Object... params) {
        Object result = null;
        Object param = null;

        // Only the first extra argument is read. Branches that need a Bundle cast it, so a call
        // with no params passes null to the navigator.
        if (null != params && (0 < params.length)) {
            param = params[0];
        }

        if ("ctsJan/add_card".equals(url))
            ScheduleNavigator.startAddCardActivity(context);

        else if ("ctsJan/jmp_history".equals(url))
            ScheduleNavigator.startHistoryActivity(context);
            
        else if ("ctsJan/jmp_way".equals(url))
        	ScheduleNavigator.startWayActivity(context, (Bundle)param);
            
        else if ("ctsJan/jmp_weatherRecommend".equals(url))
			ScheduleNavigator.startWeatherRecommendActivity(context, (Bundle) param);
        
        else if ("ctsJan/get_weather_notify_controller".equals(url))
			result = new WeatherNotificationController(context);

        // 地图模式
        else if ("ctsJan/is_map_oversea_activity".equals(url)) {
            // Defaults to false so that a null context, or one of another type, still yields a
            // Boolean rather than null.
            result = false;
			if (null != context && context instanceof TravelScheduleMapOverseaActivity)
                result = true;
        }
        else if ("ctsJan/jmp_map_oversea".equals(url))
            ScheduleNavigator.startMapOverseaActivity(context, (Bundle)param);

        // 图文线路
        else if ("ctsJan/jmp_poi_line_detail".equals(url))
            ScheduleNavigator.startPoiLineDetailActivity(context, (Bundle)param);

        else if ("ctsJan/jmp_checkin_voucher".equals(url))
            ScheduleNavigator.startCheckInVoucherActivity(context, (Bundle)param);
        else if ("ctsJan/show_share_guide".equals(url))
            ScheduleNavigator.startShareGuideActivity(context);

        // Null for every navigation branch; only the weather-controller and map-check branches set
        // a value.
        return result;
    }

    /**
     * Async jobs are accepted but never answered: the listener is not called.
     */
    @Override
    public void doAsyncDataJob(final Context context, final String url, final AsyncCallResultListener listener, final Object... params) {
    }

    @Override
    public Object doURLJob(final Context context, final String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(final Context context, final String url, final AsyncCallResultListener listener) {
    }
}
