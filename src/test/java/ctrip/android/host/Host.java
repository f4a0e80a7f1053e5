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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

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
     * The screen that the host starts as the add-card panel's tabs do (HostActivity.EXTRA_SCREEN).
     * Its AsyncTasks run their background part at once, on the main thread.
     */
    public static <T extends Activity> T start(Class<T> screen) {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_SCREEN, screen.getSimpleName());
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        Loopers.idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null || !screen.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError(screen.getSimpleName() + ": the host started " + started);
        }
        T activity = Robolectric.buildActivity(screen, started).setup().windowFocusChanged(true).get();
        Loopers.idle();
        return activity;
    }

    /**
     * Taps the shown text on the screen (a list row's text: the row), then lets the screen work and
     * lay out for a short while.
     */
    public static void tapText(Activity screen, String text) {
        View view = findText(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " on " + screen.getClass().getSimpleName());
        }
        while (!view.performClick() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        Loopers.idleFor(200);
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
