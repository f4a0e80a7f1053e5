/*
 * Posts a notification for each push. showNotification creates the channel where the system needs
 * one, hands a builder on that channel to the subclass's parseJason, and posts the result under a
 * fresh id only if the subclass set a content intent. isSendNotification separately reports
 * whether notifications are enabled for the app.
 */
package ctrip.android.schedule.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import ctrip.android.schedule.R;

/**
 * Turns a push that the host hands over (showNotification) into a notification: the subclass
 * fills the builder from the push in parseJason, and what it filled (it has a content intent) is
 * posted when the push switch allows (isSendNotification).
 */
public abstract class ScheduleNotificationController {
    public static final String CHANNEL_ID = "ctrip_schedule";
    /**
     * Shared by all controllers and raised after each post, so every notification gets its own id
     * and none replaces an earlier one.
     */
    private static int nextId = 0x5c00;
    protected Context mContext;

    public ScheduleNotificationController(Context context) {
        mContext = context;
    }

    protected abstract void parseJason(Intent intent, NotificationCompat.Builder builder);

    /** The push switch: whether the user lets the app post notifications. */
    public boolean isSendNotification(Context context) {
        // A null context gives false.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Posts the push's notification; nothing when parseJason leaves it unfilled. */
    public void showNotification(Intent pushIntent) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = mContext.getString(R.string.travel_schedule_notify_bar_msg_title);
        // Channels exist only from API 26; creating the same channel id again still leaves a
        // single channel, so repeating this on every push adds none.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        parseJason(pushIntent, builder);
        Notification notification = builder.build();
        // A notification without a content intent counts as unfilled; it is dropped and uses up no
        // id.
        if (notification.contentIntent != null) {
            manager.notify(nextId++, notification);
        }
    }
}
