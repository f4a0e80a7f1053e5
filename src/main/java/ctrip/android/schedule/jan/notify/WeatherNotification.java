/*
 * Turns a weather push intent into notification content. parseJason reads the title, body and ext
 * JSON extras and saves any recommendMessage to preferences. When isSendNotification allows it and
 * both body and ext are non-empty, it passes weatherTime and cityId to showWeatherNotification.
 * That method builds a view intent for the schedule deep link, packs the weather fields into it as
 * a JSON extra, wraps it in a PendingIntent and fills the caller's builder, which this code never
 * posts.
 */
package ctrip.android.schedule.jan.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import ctrip.android.schedule.R;
import ctrip.android.schedule.common.CtsAppMgr;
import ctrip.android.schedule.receiver.ScheduleNotificationController;
import ctrip.android.schedule.util.preference.SchedulePreference;
import ctrip.foundation.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the weather push extras and fills the builder it is given. If the ext JSON is missing or
 * fails to parse, nothing is filled.
 */
public class WeatherNotification extends ScheduleNotificationController{

    public WeatherNotification(Context context) {
        super(context);
    }
    @Override
    protected void parseJason(Intent i, NotificationCompat.Builder builder) {
        if (i != null) {
            i.getStringExtra("PARAM_PUSH_MSG_MID");
            i.getStringExtra("PARAM_PUSH_MSG_EXPIRED");
            String title=i.getStringExtra("PARAM_PUSH_MSG_TITLE");
            String msg=i.getStringExtra("PARAM_PUSH_MSG_BODY");
            String jsonString = i.getStringExtra("PARAM_PUSH_MSG_EXT");
            JSONObject jMsgExt;
            try {
                jMsgExt = new JSONObject(jsonString == null ? "" : jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String weatherTime= jMsgExt.optString("weatherTime");
            String cityId=jMsgExt.optString("cityId");
            String recommendMessage = jMsgExt.optString("recommendMessage");
            // The recommend message is saved before the send check, so it is stored even when no
            // notification is shown. An empty value leaves the earlier preference untouched.
            if(!TextUtils.isEmpty(recommendMessage)){
                SchedulePreference.getInstance().setString("global_trip_notification", recommendMessage);
            }

            if (isSendNotification(mContext) && !StringUtil.emptyOrNull(msg)&&!StringUtil.emptyOrNull(jsonString)) {
                // The resource title is used only when the pushed title is empty and mContext is
                // non-null. With a null mContext, the empty title passes through unchanged.
                showWeatherNotification(weatherTime,cityId,msg,StringUtil.emptyOrNull(title) && mContext != null ? mContext.getResources().getString(R.string.travel_schedule_notify_bar_msg_title) :title,builder);
            }
        }
    }
    //显示天气相关通知
    private void showWeatherNotification(String weatherTime,String cityId,String msg,String title,NotificationCompat.Builder builder) {
        Intent intent = new Intent(mContext, CtsAppMgr.getCtripHomeActivityClass());

	    intent.setAction(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("ctrip://wireless/schedule"));
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("FromPushIntent", true);

        int key = 0;

        intent.putExtra("TRAVEL_SCHEDULE_WEATHER_PUSH_KEY", "TRAVEL_SCHEDULE_WEATHER_PUSH_VALUE");
        JSONObject weatherObj = new JSONObject();
        try {
            weatherObj.put("weatherTime", weatherTime);
            weatherObj.put("cityId", cityId);
            intent.putExtra("WEATHER", weatherObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // parseJason has already rejected an empty msg, so this check only matters for other
        // callers.
        if (!StringUtil.emptyOrNull(msg)) {
            // The modulo keeps the millisecond clock inside the int range, so a time of 2147483650
            // ms gives key 3. A new request code per push keeps FLAG_CANCEL_CURRENT from
            // cancelling an earlier notification's intent.
            key = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            PendingIntent action = PendingIntent.getActivity(mContext, key, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setSmallIcon(R.drawable.icon_bar_notify).setTicker(msg)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title).setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentIntent(action).setAutoCancel(true);
        }
    }
}
