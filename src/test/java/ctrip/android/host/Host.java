package ctrip.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.schedule.jan.activity.ScheduleSetActivity;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.server.ScheduleServer;

/**
 * Drives the example host as the app does: signs a user in with the trip cards that the backend
 * keeps for them, opens the host screen on a route and starts the screen that the route opens.
 */
public class Host {

    public static void signIn(String userId, String cardsJson) {
        BusinessController.setAttribute(CacheKeyEnum.user_id, userId);
        ScheduleServer.getInstance().loadCards("{\"" + userId + "\": " + cardsJson + "}");
    }

    /** The host screen after it has called the route. */
    public static HostActivity callRoute(String route, Bundle params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_ROUTE, route)
                .putExtra(HostActivity.EXTRA_PARAMS, params);
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        Loopers.idle();
        return host;
    }

    /** The screen that the route opened, started as the system would. */
    public static <T extends Activity> T open(Class<T> screen, String route, Bundle params) {
        Intent started = shadowOf(callRoute(route, params)).getNextStartedActivity();
        if (started == null || !screen.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError(route + " started " + started);
        }
        T activity = Robolectric.buildActivity(screen, started).setup().windowFocusChanged(true).get();
        Loopers.idle();
        return activity;
    }

    /**
     * The settings panel that the host screen of the newer generation opens through
     * ScheduleSetLauncher with the params, started as the system would (its fetch not yet answered).
     */
    public static ScheduleSetActivity openScheduleSet(Bundle params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostSetActivity.class)
                .putExtra(HostActivity.EXTRA_PARAMS, params);
        HostSetActivity host = Robolectric.buildActivity(HostSetActivity.class, intent).setup().get();
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null || !ScheduleSetActivity.class.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("the launcher started " + started);
        }
        return Robolectric.buildActivity(ScheduleSetActivity.class, started).setup().get();
    }

    /** The shown view under this one whose text is the given one, or null. */
    public static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
