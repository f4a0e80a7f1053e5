package ctrip.android.schedule.jan.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.util.preference.SchedulePreference;

/** The weather push's notification of the newer version, handed a push by the host's push layer. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationTest {

    @Before
    public void signIn() {
        Host.signIn("push_user", "[]");
    }

    @Test
    public void aWeatherPushPostsANotificationThatOpensTheScheduleHome() throws Exception {
        // Besides weatherTime and cityId, this ext carries recommendMessage, which is checked in
        // the preference at the end.
        push("", "巴黎明天有雨", "{\"weatherTime\": \"20990610\", \"cityId\": \"192\", \"recommendMessage\": \"记得带伞\"}");

        List<Notification> posted = posted();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // With an empty title, the title falls back to 行程天气提醒, as on the controller route.
        assertEquals("行程天气提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("巴黎明天有雨", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification opens HostActivity at the schedule link rather than the weather screen
        // itself, while the WEATHER JSON still travels as an extra.
        assertEquals(HostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ctrip://wireless/schedule", opened.getDataString());
        assertTrue(opened.getBooleanExtra("FromPushIntent", false));
        JSONObject weather = new JSONObject(opened.getStringExtra("WEATHER"));
        assertEquals("20990610", weather.getString("weatherTime"));
        assertEquals("192", weather.getString("cityId"));
        // recommendMessage is stored under "global_trip_notification". The "" default would show
        // up if nothing had been stored.
        assertEquals("记得带伞", SchedulePreference.getInstance().getString("global_trip_notification", ""));
    }

    @Test
    public void aPushWithoutBodyOrWithABadExtPostsNothing() {
        push("出行提醒", "", "{\"weatherTime\": \"20990610\", \"cityId\": \"192\"}");
        // An ext that is not JSON posts nothing. The test also proves that no exception escapes
        // the push handling.
        push("出行提醒", "巴黎明天有雨", "not json");
        assertTrue(posted().isEmpty());
    }

    @Test
    public void aPushWithoutExtPostsNothing() {
        // Kept apart from the bad-ext cases: here the ext is null, not malformed.
        push("出行提醒", "巴黎明天有雨", null);
        assertTrue(posted().isEmpty());
    }

    /** The push, as the host's push layer hands it to the controller named by the "push" extra. */
    private static void push(String title, String body, String ext) {
        Bundle push = new Bundle();
        push.putString("PARAM_PUSH_MSG_TITLE", title);
        push.putString("PARAM_PUSH_MSG_BODY", body);
        // putString with null still adds the key with a null value, so the handler sees the ext
        // key present but empty.
        push.putString("PARAM_PUSH_MSG_EXT", ext);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_PUSH, WeatherNotification.class.getName())
                .putExtra(HostActivity.EXTRA_PARAMS, push);
        // setup takes the activity through creation and resume. Loopers.idle then runs anything
        // those steps posted before the notifications are read.
        Robolectric.buildActivity(HostActivity.class, intent).setup();
        Loopers.idle();
    }

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
