/*
 * Tests the route "ctsJan/get_weather_notify_controller". Each push is a Bundle of title, body and
 * ext JSON handed to Host.callRoute, and the posted notifications are read back from Robolectric's
 * shadow NotificationManager. The first test checks the texts, auto-cancel, and the content
 * PendingIntent, which must be immutable. That intent must open ScheduleWeatherRecommendActivity
 * with FromPushIntent set and the ext JSON as the WEATHER extra. The second test checks that an
 * empty body, a missing ext, or notifications switched off post nothing.
 */
package ctrip.android.schedule.jan.notification;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ctrip.android.host.Host;
import ctrip.android.schedule.jan.activity.ScheduleWeatherRecommendActivity;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationControllerTest {
    private static final String ROUTE = "ctsJan/get_weather_notify_controller";
    /**
     * The test expects weatherTime and cityId to come back unchanged inside the WEATHER extra of
     * the opened intent.
     */
    private static final String EXT = "{\"weatherTime\": \"20990610\", \"cityId\": \"192\"}";

    @Before
    public void signIn() {
        Host.signIn("push_user", "[]");
    }

    @Test
    public void aWeatherPushPostsANotificationThatOpensTheWeatherScreen() throws Exception {
        // An empty title falls back to 行程天气提醒, while the given title 出行提醒 of the second push is
        // kept as it is.
        Host.callRoute(ROUTE, push("", "巴黎明天有雨", EXT));
        Host.callRoute(ROUTE, push("出行提醒", "巴黎后天转晴", EXT));

        List<Notification> posted = posted();
        // Two notifications, not one: the second push, with the same ext, did not replace the
        // first.
        assertEquals(2, posted.size());
        // Each notification is found by its text, so the test does not depend on the order in
        // which the shadow lists them.
        Notification first = withText(posted, "巴黎明天有雨");
        assertEquals("行程天气提醒", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body is set both as the text and as the big text of the notification.
        assertEquals("巴黎明天有雨", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("出行提醒", withText(posted, "巴黎后天转晴").extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Only the immutable flag is checked; other flags on the PendingIntent may also be set.
        assertTrue((shadowOf(first.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent opened = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(ScheduleWeatherRecommendActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("FromPushIntent", false));
        JSONObject weather = new JSONObject(opened.getStringExtra("WEATHER"));
        assertEquals("20990610", weather.getString("weatherTime"));
        assertEquals("192", weather.getString("cityId"));
    }

    @Test
    public void anEmptyBodyOrExtOrTheSwitchOffPostsNothing() {
        Host.callRoute(ROUTE, push("", "", EXT));
        Host.callRoute(ROUTE, push("", "巴黎明天有雨", null));
        // Once the shadow reports notifications as disabled, an otherwise valid push posts
        // nothing. This is the third case counted by the single size check below.
        shadowOf(manager()).setNotificationsEnabled(false);
        Host.callRoute(ROUTE, push("", "巴黎明天有雨", EXT));
        assertEquals(0, posted().size());
    }

    private static Notification withText(List<Notification> posted, String text) {
        for (Notification notification : posted) {
            // String.valueOf turns a missing text into "null" instead of throwing, so such a
            // notification is simply skipped.
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    private static Bundle push(String title, String body, String ext) {
        Bundle push = new Bundle();
        push.putString("PARAM_PUSH_MSG_TITLE", title);
        push.putString("PARAM_PUSH_MSG_BODY", body);
        // A null ext leaves the key out entirely. WeatherNotificationTest, by contrast, stores the
        // key with a null value.
        if (ext != null) {
            push.putString("PARAM_PUSH_MSG_EXT", ext);
        }
        return push;
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }
}
