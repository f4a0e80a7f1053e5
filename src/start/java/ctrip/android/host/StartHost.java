/*
 * Runs one scripted session of the host app as a single Robolectric test. The start method reads
 * system properties, prepares the device (qualifiers, user, cards, location, permissions,
 * calendar, clipboard), opens a host activity, then plays each step and prints the result. After
 * the first start and after every step, follow builds the activities that were asked for, so the
 * screen variable always holds the activity in front. frames advances the looper clock while
 * drawing, and windows lists dialog, popup and screen topmost first for view lookup, printing and
 * the PNG.
 */
package ctrip.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import ctrip.business.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.server.JsonBeans;
import ctrip.business.server.ScheduleServer;

/**
 * The start: runs the example host under Robolectric. The user given by -Duser (default "demo")
 * is signed in, and -Dcards names a JSON file of trip cards ({"userId": [card, ...]}) for the
 * backend to keep. It opens the host screen with the route and extras given on the command line
 * (-Droute, -Dextras as JSON; or -Dscreen, a module screen that the host starts by class, with
 * the extras (a bare name is one of jan.activity); or
 * -Dguide, a guide tip that the host starts; or -Dpush, the class of a module notification
 * controller that the host's push layer hands the extras to as a push), follows the screens that
 * open, with the device at -Dlocation ("lat,lon": a GPS fix, the location permission granted) when
 * it is given, and takes the steps in -Dclicks (comma-separated): a module id or "text:" and a
 * shown text (also in a dialog or popup in front; "#n" after it takes the n-th shown one) clicks
 * that view, "scroll:" before one drags it up,
 * "long:" long-presses it, "type:id=text" types the text into that field, "row:text" taps the list
 * row with a text starting so, "back" presses the back key, "notification" taps the latest
 * notification, "home" opens the host's schedule list (the user's current trips), "touch:" and an
 * id puts a finger on that view and lifts it (a view that hears touches, not clicks), "tap:XxY"
 * taps the screen at that pixel (a marker of a map view), "js:" and a call
 * ("js:mapDAO.onMapLoaded()") plays the part of the screen's web page (see callPage), "bus:" and
 * a route calls that route through the bus with the screen in front as context and prints the
 * answer.
 * -Dfragment names a module fragment (a tab page or panel of the newer version) that is put on the
 * screen that opened, before the steps (see showFragment). It lets 1.5 s pass after each step,
 * drawing frames, then prints the screen in front and the texts on screen and writes a PNG of it
 * under target/start/. -Dqualifiers sets the device's qualifiers (e.g. "h3200dp").
 *
 * -Dlauncher=set opens the host screen of the newer generation (HostSetActivity), which opens the
 * settings panel through ScheduleSetLauncher with the extras. -Dgrant names permissions that the
 * user has granted (e.g. READ_CALENDAR); -Dcalendar names a JSON file of calendars and their events
 * for the phone's calendar (see fillCalendar). -Dclip puts a text on the clipboard.
 *
 * Extras: a JSON string, boolean or whole number gives a String, boolean or int extra (a key
 * ending in ":long" gives a long); an object with "class" gives a Serializable model of
 * ctrip.android.schedule.business.generate.model with its public fields set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    /**
     * Prefix that toModel puts before the "class" name of a JSON extra, so {"class":"Foo"}
     * resolves to Foo in this package.
     */
    private static final String MODEL_PACKAGE = "ctrip.android.schedule.business.generate.model.";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Qualifiers are set before any activity is built, so the resources it inflates are chosen
        // from them.
        if (System.getProperty("qualifiers", "").length() > 0) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        // AsyncTasks run their background part at once, so each step sees their result.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // The user id is set before the cards load and before any screen is built, so the first
        // screen already has it.
        BusinessController.setAttribute(CacheKeyEnum.user_id, System.getProperty("user", "demo"));
        String cards = System.getProperty("cards", "");
        if (cards.length() > 0) {
            // The file is read as UTF-8 text and handed whole to the backend; its shape is
            // {"userId": [card, ...]}, as Host.signIn builds it.
            ScheduleServer.getInstance().loadCards(new String(Files.readAllBytes(Paths.get(cards)), "UTF-8"));
        }
        String location = System.getProperty("location", "");
        if (location.length() > 0) {
            setLocation(app, location.split(","));
        }
        String grant = System.getProperty("grant", "");
        // An empty -Dgrant splits to one empty string, which the trim check skips. A name without
        // a dot gets the platform prefix: "READ_CALENDAR" becomes
        // "android.permission.READ_CALENDAR", while a dotted name is kept as given.
        for (String permission : grant.split(",")) {
            if (permission.trim().length() > 0) {
                shadowOf(app).grantPermissions(permission.contains(".") ? permission.trim() : "android.permission." + permission.trim());
            }
        }
        String calendar = System.getProperty("calendar", "");
        if (calendar.length() > 0) {
            fillCalendar(app, new JSONArray(new String(Files.readAllBytes(Paths.get(calendar)), "UTF-8")));
        }
        // This tests for null rather than length, so an empty -Dclip still puts an empty text on
        // the clipboard.
        if (System.getProperty("clip") != null) {
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("sms", System.getProperty("clip")));
        }
        String screenName = System.getProperty("screen");
        // A bare class name is taken as a screen of the jan.activity package: "Foo" becomes
        // "ctrip.android.schedule.jan.activity.Foo". A dotted name is used as given, and a missing
        // -Dscreen stays null.
        if (screenName != null && screenName.indexOf('.') < 0) {
            screenName = "ctrip.android.schedule.jan.activity." + screenName;
        }
        // -Dlauncher=set picks the newer host; the same extras are put on the intent either way.
        Class<? extends Activity> host = "set".equals(System.getProperty("launcher")) ? HostSetActivity.class : HostActivity.class;
        // Unset screen, guide and push properties go in as null extras. The route falls back to
        // "ctsJan/jmp_way", and the extras fall back to an empty object, giving an empty Bundle.
        Intent intent = new Intent(app, host)
                .putExtra(HostActivity.EXTRA_ROUTE, System.getProperty("route", "ctsJan/jmp_way"))
                .putExtra(HostActivity.EXTRA_PARAMS, toBundle(new JSONObject(System.getProperty("extras", "{}"))))
                .putExtra(HostActivity.EXTRA_SCREEN, screenName)
                .putExtra(HostActivity.EXTRA_GUIDE, System.getProperty("guide"))
                .putExtra(HostActivity.EXTRA_PUSH, System.getProperty("push"));
        // setup runs create, start, resume and the first layout. The 1 s idle lets posted work
        // finish before follow looks for the activities that the host started.
        Activity screen = Robolectric.buildActivity(host, intent).setup().get();
        Loopers.idleFor(1000);
        screen = follow(app, screen);
        if (System.getProperty("fragment") != null) {
            showFragment(app, (FragmentActivity) screen, Class.forName(System.getProperty("fragment")));
        }
        String clicks = System.getProperty("clicks", "");
        // The lookahead skips a comma that is followed by a ")" with no "(" before it, so commas
        // inside a call's parentheses don't split: "js:a.f(1,2),back" gives "js:a.f(1,2)" and
        // "back".
        for (String name : clicks.split(",(?![^()]*\\))")) {
            String step = name.trim();
            if (step.length() == 0) {
                continue;
            }
            System.out.println("step: " + step);
            if ("back".equals(step)) {
                Host.back(screen);
            } else if ("home".equals(step)) {
                // This builds a fresh host activity with no route or extras and makes it the
                // screen in front directly; follow at the end of the step picks up anything it
                // starts.
                screen = Robolectric.buildActivity(HostActivity.class, new Intent(app, HostActivity.class)).setup().get();
            } else if ("notification".equals(step)) {
                // Sends the PendingIntent of the last posted notification; an activity it starts
                // is built by follow after the step's frames.
                latestNotification(app).contentIntent.send();
            } else if (step.startsWith("type:") || step.startsWith("row:")) {
                step(app, screen, step);
            } else if (step.startsWith("tap:")) {
                // "tap:540x960" splits on "x" into 540 and 960, which are pixel coordinates on the
                // screen's decor view.
                String[] xy = step.substring(4).split("x");
                tap(screen, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else if (step.startsWith("js:")) {
                callPage(screen, step.substring(3));
            } else if (step.startsWith("bus:")) {
                // The route is called with the screen in front as context, and its answer is
                // printed next to the route.
                System.out.println("bus: " + step.substring(4) + " = " + Bus.callData(screen, step.substring(4)));
            } else {
                // The prefix is cut off only for scroll, long and touch; anything else, including
                // a "text:" id, is a click on the whole step. "long:text:OK" gives action long
                // with id "text:OK", while "text:OK" gives click with id "text:OK".
                String action = step.matches("(scroll|long|touch):.*") ? step.substring(0, step.indexOf(':')) : "click";
                String id = action.equals("click") ? step : step.substring(action.length() + 1);
                View view = null;
                // Windows come topmost first and a found view is kept, so a match in a dialog or
                // popup wins over one on the screen behind it. The "#n" count applies within one
                // window only.
                for (View window : windows(screen)) {
                    view = view != null ? view : find(app, window, id);
                }
                if (view == null) {
                    throw new IllegalArgumentException("no view " + step + " on " + screen.getClass().getName());
                }
                if (action.equals("scroll")) {
                    // Drags from the middle upward by half the view's height, so a 400 px tall
                    // list gets a finger moving 200 px up.
                    Host.drag(view, -view.getHeight() / 2f);
                } else if (action.equals("long")) {
                    Host.longPress(view);
                } else if (action.equals("touch")) {
                    // Down and up share the point (1,1) in the view's own coordinates and are 50
                    // ms apart, with no looper run between them.
                    long t = SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
                } else {
                    Host.click(view);
                }
            }
            // Every step gets 1.5 s of drawn frames (15 frames at 100 ms) and then follow, so the
            // next step sees the activity that is now in front.
            frames(screen, 1500);
            screen = follow(app, screen);
        }
        print(screen);
    }

    /**
     * Puts a module fragment on the screen in front as the fragment's own code offers it: made by
     * its newInstance() (else its constructor), the extras as its arguments; a dialog fragment is
     * shown, another one is added to the screen's overlay container (calendar_container).
     */
    private static void showFragment(Application app, FragmentActivity screen, Class<?> type) throws Exception {
        Fragment fragment;
        try {
            // A static no-argument newInstance is tried first; the no-argument constructor is used
            // only when the class has none. -Dextras is read again here, so the fragment gets the
            // same values as the host intent.
            fragment = (Fragment) type.getMethod("newInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            fragment = (Fragment) type.newInstance();
        }
        fragment.setArguments(toBundle(new JSONObject(System.getProperty("extras", "{}"))));
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(screen.getSupportFragmentManager(), type.getSimpleName());
        } else {
            // The container id is looked up by name in the schedule package's resources. The
            // commit runs later on the main looper, which the idle below lets happen.
            screen.getSupportFragmentManager().beginTransaction().add(app.getResources().getIdentifier("calendar_container", "id",
                    "ctrip.android.schedule"), fragment, type.getSimpleName()).commit();
        }
        Loopers.idleFor(1000);
    }

    /** The view of that id or text shown on screen; with "#n" after it, the n-th such in the tree. */
    private static View find(Application app, View root, String id) {
        // Only a "#" past index 0 splits the id: "text:Next#2" searches for "text:Next" and takes
        // the second match, and with no suffix n is 1. Matches come in depth-first order, parent
        // before children, and too few matches give null.
        int hash = id.lastIndexOf('#');
        List<View> found = new ArrayList<View>();
        collect(app, root, hash > 0 ? id.substring(0, hash) : id, found);
        int n = hash > 0 ? Integer.parseInt(id.substring(hash + 1)) : 1;
        return found.size() >= n ? found.get(n - 1) : null;
    }

    private static void collect(Application app, View view, String id, List<View> found) {
        // A hidden view ends the search for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A "text:" id must equal the full shown text exactly; any other id is a resource name in
        // the schedule package. In both cases part of the view must also be visible on the
        // display.
        if ((id.startsWith("text:") ? view instanceof TextView && id.substring(5).equals(((TextView) view).getText().toString())
                : view.getId() == app.getResources().getIdentifier(id, "id", "ctrip.android.schedule"))
                && view.getGlobalVisibleRect(new Rect())) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(app, ((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** A finger's tap at the point (pixels) of the screen. */
    private static void tap(Activity screen, float x, float y) {
        long now = SystemClock.uptimeMillis();
        View root = screen.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock advances 100 ms between down and up, matching the up event's time, so the
        // touch arrives as a short press.
        Loopers.idleFor(100);
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Draws the screen and what is shown over it once, as the display does (a map view loads on
     * its first frame), at the clock's time, so that an animation that a step starts runs on to
     * its end.
     */
    private static void frame(Activity screen) {
        for (View root : windows(screen)) {
            // A window that has not been laid out has zero size, and a bitmap can't be created
            // with zero width or height.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                // The drawing time is set before the draw, so animations that read it during this
                // frame use the current clock.
                stamp(root);
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Lets the time pass on the clock, drawing the screen every 100 ms as the display does. */
    private static void frames(Activity screen, long millis) {
        // One frame is drawn before each 100 ms step: 1000 ms gives 10 frames, a millis under 100
        // still draws once, and 0 draws none.
        for (long passed = 0; passed < millis; passed += 100) {
            frame(screen);
            Loopers.idleFor(100);
        }
    }

    /** Gives the window's next frame the clock's time, as the display's frame callback does. */
    private static void stamp(View root) {
        // mAttachInfo is set only while the view is attached to a window, so a detached root is
        // left alone.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
    }

    /**
     * Plays the web page's part, which JavaScript would play on a device: calls a method of the
     * screen's web view bridge ("mapDAO.onMarkerClicked(1)"; whole-number, decimal or text
     * arguments) and prints what it answers and the page call that the screen made last.
     */
    private static void callPage(Activity screen, String call) throws Exception {
        // Traced for "mapDAO.onMarkerClicked(1)": the first dot splits the bridge name "mapDAO"
        // from the method name "onMarkerClicked", and the text between "(" and the last ")" is
        // "1". The bridge is the object registered under that name on the first web view found in
        // the screen.
        WebView web = findWebView(screen.getWindow().getDecorView());
        int dot = call.indexOf('.');
        int open = call.indexOf('(');
        Object bridge = shadowOf(web).getJavascriptInterface(call.substring(0, dot));
        String inside = call.substring(open + 1, call.lastIndexOf(')')).trim();
        // Empty parentheses give no arguments. Arguments are split on every comma, so a text
        // argument can't contain one.
        String[] args = inside.length() > 0 ? inside.split(",") : new String[0];
        for (Method method : bridge.getClass().getMethods()) {
            // Only the name and the argument count select the method, and the first match in
            // getMethods order is invoked.
            if (method.getName().equals(call.substring(dot + 1, open)) && method.getParameterTypes().length == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // Each argument is converted by its parameter's type: int and double are
                    // parsed, and any other type gets the trimmed text as a String.
                    values[i] = type == int.class ? (Object) Integer.valueOf(args[i].trim())
                            : type == double.class ? (Object) Double.valueOf(args[i].trim()) : args[i].trim();
                }
                method.setAccessible(true);
                Object answer = method.invoke(bridge, values);
                // Idling runs what the bridge posted to the main thread, so the printed last
                // loaded URL includes any page call it made.
                Loopers.idle();
                System.out.println("page: " + call + (method.getReturnType() != void.class ? " = " + answer : "")
                        + ", screen asked " + shadowOf(web).getLastLoadedUrl());
                return;
            }
        }
        throw new IllegalArgumentException("no bridge method " + call);
    }

    /** What is shown, topmost first: the dialog, the popup window, the screen. */
    private static List<View> windows(Activity screen) {
        List<View> windows = new ArrayList<View>();
        // Only the latest dialog and the latest popup are looked at; an earlier one that is still
        // showing is not listed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            windows.add(popup.getContentView().getRootView());
        }
        // The screen always comes last, so callers that take the first match prefer what is in
        // front.
        windows.add(screen.getWindow().getDecorView());
        return windows;
    }

    /**
     * Depth-first search for the first WebView under the view; returns null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * "type:id=text" puts the text into that field; "row:text" taps the list row that shows a text
     * starting with it.
     */
    private static void step(Application app, Activity screen, String step) {
        if (step.startsWith("type:")) {
            // Splits at the first "=" only, so "type:note=a=b" types "a=b" into the field named
            // note.
            String[] idText = step.substring(5).split("=", 2);
            TextView field = (TextView) screen.findViewById(app.getResources().getIdentifier(idText[0], "id", "ctrip.android.schedule"));
            field.requestFocus();
            field.setText(idText[1]);
            return;
        }
        // Only the screen's own window is searched, not a dialog or popup over it.
        View view = rowStartingWith(screen.getWindow().getDecorView(), step.substring(4));
        if (view == null) {
            throw new IllegalArgumentException("no list row " + step + " on " + screen.getClass().getName());
        }
        // rowStartingWith returns a direct child of an AdapterView, so its parent is the list.
        // performItemClick gets the row's position and item id, as a tap on that row would.
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** The shown list row that holds a text starting with the given one, or null. */
    private static View rowStartingWith(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // A list row ends the descent: it is returned or rejected whole, and nothing inside it is
        // searched as a row of its own.
        if (view.getParent() instanceof AdapterView) {
            return holdsTextStartingWith(view, text) ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowStartingWith(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Checks the view and everything under it, hidden or not, for a TextView whose text starts
     * with the given one; an empty text matches any TextView.
     */
    private static boolean holdsTextStartingWith(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holdsTextStartingWith(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void setLocation(Application app, String[] latLon) {
        // Fine location is granted and the GPS provider enabled before the fix is set, so a screen
        // asking for GPS gets it without being refused.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latLon[0].trim()));
        fix.setLongitude(Double.parseDouble(latLon[1].trim()));
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Puts the calendars of the JSON array into the phone's calendar (the provider stand-in), as a
     * calendar app does: each {account_name, account_type, calendar_displayName, events: [...]},
     * each event with the provider's columns, its times "yyyy-MM-dd HH:mm" in the phone's zone (an
     * all-day event's "yyyy-MM-dd" at midnight UTC).
     */
    private static void fillCalendar(Application app, JSONArray calendars) throws Exception {
        for (int i = 0; i < calendars.length(); i++) {
            JSONObject calendar = calendars.getJSONObject(i);
            // The events array is taken out before the calendar's own row is written, so it isn't
            // stored as a column.
            JSONArray events = (JSONArray) calendar.remove("events");
            Uri added = app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values(calendar));
            for (int j = 0; events != null && j < events.length(); j++) {
                JSONObject event = events.getJSONObject(j);
                // optInt gives 0 when the all-day column is absent, so an event is timed unless it
                // says 1.
                boolean allDay = event.optInt(CalendarContract.Events.ALL_DAY) == 1;
                for (String time : new String[]{CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND}) {
                    if (event.has(time)) {
                        // Times are replaced in place by epoch milliseconds. A timed event parses
                        // in the default zone, and an all-day day string parses at midnight UTC.
                        // Locale.US keeps the digits parseable whatever the default locale is.
                        SimpleDateFormat format = new SimpleDateFormat(allDay ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.US);
                        if (allDay) {
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }
                        event.put(time, format.parse(event.getString(time)).getTime());
                    }
                }
                // The calendar's row id comes from the URI its insert returned, and it links each
                // event to that calendar.
                event.put(CalendarContract.Events.CALENDAR_ID, ContentUris.parseId(added));
                app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values(event));
            }
        }
    }

    /**
     * Each JSON value is stored as its toString text, so 1 becomes "1" and true becomes "true";
     * keys follow the object's iteration order.
     */
    private static ContentValues values(JSONObject json) throws Exception {
        ContentValues values = new ContentValues();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.get(key).toString());
        }
        return values;
    }

    /**
     * Starts each activity that the one in front started, as the system would; an intent for
     * another app (a link, the share chooser) is printed.
     */
    private static Activity follow(Application app, Activity screen) throws Exception {
        Intent next;
        // Drains every recorded start. When one screen starts another during its own setup, the
        // loop follows the chain and returns the last screen.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // No component means an implicit intent for another app. The chooser wraps the real
            // intent in EXTRA_INTENT, so the inner intent's data and extras are printed under the
            // outer action.
            if (next.getComponent() == null) {
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                Intent shown = inner != null ? inner : next;
                System.out.println("started: " + next.getAction() + " " + (shown.getData() != null ? shown.getData() : "")
                        + (shown.getExtras() != null ? " " + shown.getExtras() : ""));
                continue;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // windowFocusChanged(true) gives the new screen window focus. A second of frames then
            // passes before any permission request is answered.
            screen = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true).get();
            frames(screen, 1000);
            denyAskedPermission(screen);
        }
        return screen;
    }

    /** A permission that the screen asks for is refused, as a user without -Dlocation would. */
    private static void denyAskedPermission(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("permission denied: " + Arrays.toString(asked.requestedPermissions));
            // Every requested permission gets PERMISSION_DENIED, with the result array the same
            // length as the request, and the answer goes straight to the activity.
            int[] denied = new int[asked.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
            Loopers.idleFor(1000);
        }
    }

    private static Notification latestNotification(Application app) {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (posted.isEmpty()) {
            throw new IllegalArgumentException("no notification posted");
        }
        // The last entry in the posted list is taken as the latest notification.
        return posted.get(posted.size() - 1);
    }

    private static void print(Activity screen) throws Exception {
        // One more second of frames passes before the snapshot, so the final step's effects
        // settle.
        frames(screen, 1000);
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        // This is the latest toast of the whole run, which may come from an earlier step.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<View> windows = windows(screen);
        for (View window : windows) {
            // Texts of a dialog or popup come first, each under "over it:"; the screen's own texts
            // come last, with no header.
            if (window != root) {
                System.out.println("  over it:");
            }
            printTexts(window);
        }
        for (Notification posted : shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("  notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, screen.getClass().getSimpleName() + ".png");
        // The PNG takes the decor view's size, at least 1x1, so a zero-size root still yields a
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Windows are painted from the screen up to the topmost, so dialogs and popups cover what
        // lies behind them. save and restore keep one window's offset from shifting the next.
        for (int i = windows.size() - 1; i >= 0; i--) {
            Rect at = placed(windows.get(i), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            canvas.save();
            canvas.translate(at.left, at.top);
            windows.get(i).draw(canvas);
            canvas.restore();
        }
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("png: " + png.getAbsolutePath());
    }

    /**
     * Where the window manager puts a window on the screen: by its gravity and offsets, kept inside
     * the screen unless its flags let it out.
     */
    private static Rect placed(View window, Rect screen) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int gravity = Gravity.getAbsoluteGravity(params.gravity, window.getLayoutDirection());
        Rect at = new Rect();
        // A 200x100 window with CENTER gravity and zero offsets on a 1080x1920 bitmap lands at
        // left 440, top 910. applyDisplay then pulls it inside the bitmap, unless
        // FLAG_LAYOUT_NO_LIMITS is set.
        Gravity.apply(gravity, window.getWidth(), window.getHeight(), screen, params.x, params.y, at);
        if ((params.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
            Gravity.applyDisplay(gravity, screen, at);
        }
        return at;
    }

    private static void printTexts(View view) {
        // A view that is hidden or fully clipped is skipped along with everything under it; empty
        // TextViews print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static Bundle toBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // The ":long" suffix is checked first and then stripped, so "tripId:long": 5 puts long
            // 5 under "tripId". Boolean is tested before Number, and other numbers are truncated
            // to int, so 2.7 gives 2. An object becomes a model, and anything else, arrays and
            // JSON null included, becomes its string form.
            if (key.endsWith(":long")) {
                bundle.putLong(key.substring(0, key.length() - 5), json.getLong(key));
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                bundle.putInt(key, ((Number) value).intValue());
            } else if (value instanceof JSONObject) {
                bundle.putSerializable(key, toModel((JSONObject) value));
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    private static Serializable toModel(JSONObject json) throws Exception {
        // The "class" entry is removed before the rest is mapped, so {"class":"Foo","a":1} loads
        // Foo from the model package and passes on only "a".
        Class<?> type = Class.forName(MODEL_PACKAGE + json.remove("class"));
        return (Serializable) JsonBeans.fromJson(json, type);
    }
}
