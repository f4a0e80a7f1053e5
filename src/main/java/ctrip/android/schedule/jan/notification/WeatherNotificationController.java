/*
 * Turns a weather push intent into a notification that opens ScheduleWeatherRecommendActivity.
 * parseJason reads the title, body and ext extras and takes weatherTime and cityId out of the ext
 * JSON. When the inherited isSendNotification allows it and body and ext are non-empty, it fills
 * the supplied builder through showWeatherNotification. Only the builder is configured here; the
 * notification is not posted in this class.
 */
package ctrip.android.schedule.jan.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import ctrip.android.schedule.R;
import ctrip.android.schedule.jan.activity.ScheduleWeatherRecommendActivity;
import ctrip.android.schedule.receiver.ScheduleNotificationController;
import ctrip.foundation.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherNotificationController extends ScheduleNotificationController {
    public WeatherNotificationController(Context context) {
        super(context);
    }

    @Override
    protected void parseJason(Intent intent, NotificationCompat.Builder builder) {
        if(intent == null){
            return;
        }

        intent.getStringExtra("PARAM_PUSH_MSG_MID");
        intent.getStringExtra("PARAM_PUSH_MSG_EXPIRED");
        String title = intent.getStringExtra("PARAM_PUSH_MSG_TITLE");
        String msg = intent.getStringExtra("PARAM_PUSH_MSG_BODY");
        String ext = intent.getStringExtra("PARAM_PUSH_MSG_EXT");
        JSONObject weatherJson = null;
        try {
            // A missing, empty or malformed ext ends here and no notification is built.
            weatherJson = new JSONObject(ext == null ? "" : ext);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optString returns an empty string for a missing key, so absent fields are passed on as
        // empty strings.
        String dateStamp = weatherJson.optString("weatherTime");
        String cityID = weatherJson.optString("cityId");

        if (isSendNotification(mContext) && !StringUtil.emptyOrNull(msg) && !StringUtil.emptyOrNull(ext)) {
            //提示标题栏
            if (StringUtil.emptyOrNull(title) && mContext != null) {
                title = mContext.getResources().getString(R.string.travel_schedule_notify_bar_msg_title);
            }
            //弹出通知
            showWeatherNotification(dateStamp,cityID,msg, title,builder);
        }
    }

    private void showWeatherNotification(String dateStamp, String cityID, String message, String title, NotificationCompat.Builder builder) {
        Intent notifIntent;

        notifIntent = new Intent(mContext, ScheduleWeatherRecommendActivity.class);
        //标记来自push
        notifIntent.putExtra("FromPushIntent", true);
        //传递参数 两个字段 天气日期，城市ID
        try {
            // The activity gets only the two fields, re-encoded as a JSON string under "WEATHER".
            JSONObject ext = new JSONObject();
            ext.put("weatherTime",dateStamp);
            ext.put("cityId",cityID);
            notifIntent.putExtra("WEATHER",ext.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // parseJason has already checked the message is non-empty, so from that path this branch
        // always runs.
        if (!StringUtil.emptyOrNull(message)) {
            int rqID = 0;
            // The request code comes from the current time reduced modulo Integer.MAX_VALUE, so it
            // fits an int and usually differs per notification. With FLAG_CANCEL_CURRENT, a later
            // push then does not replace an earlier notification's intent and its extras.
            rqID = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, rqID, notifIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // BigTextStyle shows the full message when expanded, and auto-cancel dismisses the
            // notification once it is tapped.
            builder.setSmallIcon(2130838336)
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title).setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
        }

    }
}
