/*
 * Test helpers for the host app. Sign-in sets the user and loads that user's cards. The open
 * methods build a host activity with route or screen extras, then build the activity it asked for
 * after checking its class. The rest act on views as a finger or key press would. Most helpers
 * idle the main looper after building or acting, so a test sees posted work finished. StartHost
 * uses click, drag, longPress and back for its steps.
 */
package ctrip.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import ctrip.android.schedule.jan.activity.ScheduleSetActivity;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.server.ScheduleServer;

/**
 * Drives the example host as the app does: signs a user in with the trip cards that the backend
 * keeps for them, opens the host screen on a route and starts the screen that the route opens;
 * and touches screens as a finger would.
 */
public class Host {

    /**
     * The card array is wrapped in an object keyed by the user id, the shape loadCards reads: "u1"
     * with "[]" gives {"u1": []}. The id is set before the cards load.
     */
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
        // Idling runs what the host posted during setup, so a start request it posts is recorded
        // before the caller looks for it.
        Loopers.idle();
        return host;
    }

    /** The screen that the route opened, started as the system would. */
    public static <T extends Activity> T open(Class<T> screen, String route, Bundle params) {
        return started(screen, callRoute(route, params), route);
    }

    /**
     * The module screen that the host starts by class (the "screen" extra), as the add-card
     * panel's tabs do, started as the system would. Its AsyncTasks run their background part at
     * once, on the main thread.
     */
    public static <T extends Activity> T openScreen(Class<T> screen) {
        // Replaces the executor for all AsyncTasks from here on, not only this screen's.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_SCREEN, screen.getName());
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        Loopers.idle();
        return started(screen, host, screen.getSimpleName());
    }

    /**
     * Takes the host's next recorded start and fails unless it names exactly this class; the
     * message carries the intent, or null when nothing started. The screen is built from that
     * intent, so its extras reach it.
     */
    private static <T extends Activity> T started(Class<T> screen, HostActivity host, String what) {
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null || !screen.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError(what + " started " + started);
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
        // There is no idle after setup here, so only starts made during setup itself are seen, and
        // the built settings screen is not idled either.
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null || !ScheduleSetActivity.class.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("the launcher started " + started);
        }
        return Robolectric.buildActivity(ScheduleSetActivity.class, started).setup().get();
    }

    /** The shown view under this one whose text is the given one (the topmost drawn), or null. */
    public static View findText(View view, String text) {
        return findText(view, text, false);
    }

    /** The same, on screen only when asked (not in a page scrolled away, not cut off). */
    public static View findText(View view, String text, boolean onScreen) {
        if (!view.isShown() || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Children are searched last to first, so of two overlapping matches the one drawn later,
        // on top, is found.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = findText(((ViewGroup) view).getChildAt(i), text, onScreen);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the view as a finger would: the nearest of it and its parents that listens for clicks,
     * or else the list row that holds it.
     */
    public static void click(View view) {
        // child trails v by one step up the tree, so when v is a list, child is the row that holds
        // the tapped view. A click listener nearer the view wins over the row, and with neither,
        // the view's own performClick runs.
        for (View v = view, child = view; v != null; child = v, v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v instanceof AdapterView && child != v) {
                AdapterView<?> list = (AdapterView<?>) v;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** Taps the shown text on the screen, then lets the screen work and lay out for a short while. */
    public static void tapText(Activity screen, String text) {
        View view = findText(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " on " + screen.getClass().getSimpleName());
        }
        click(view);
        Loopers.idleFor(200);
    }

    /** A finger put on the middle of the view, moved by dy pixels (up when negative), lifted. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart spread dy evenly, and the finger lifts at 400 ms. With dy of -100
        // on a 200 px tall view, y goes 100, 90 and so on down to 0.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Long-presses the view or, when it can't be, the nearest view around it that can. */
    public static boolean longPress(View view) {
        // Climbs the parents until one is long-clickable. The result is false when none is, and
        // otherwise it is what performLongClick reports.
        while (view != null && !view.isLongClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performLongClick();
    }

    /** Presses and lets go the back key on the activity. */
    public static void back(Activity activity) {
        // Both events are sent because the activity acts on back when the key comes up after a
        // tracked press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
