package ctrip.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.server.JsonBeans;
import ctrip.business.server.ScheduleServer;

/**
 * The start: runs the example host under Robolectric. The user given by -Duser (default "demo")
 * is signed in, and -Dcards names a JSON file of trip cards ({"userId": [card, ...]}) for the
 * backend to keep. It opens the host screen with the route and extras given on the command line
 * (-Droute, -Dextras as JSON), follows the screens that open, with the device at -Dlocation
 * ("lat,lon": a GPS fix, the location permission granted) when it is given,
 * clicks the views named in -Dclicks (module ids, comma-separated), then prints the screen in
 * front and the texts on screen and writes a PNG of it under target/start/.
 * (-Droute, -Dextras as JSON), follows the screens that open,
 * clicks the views named in -Dclicks (module ids, or "text:" and a shown text, also in a dialog in
 * front, comma-separated; "#n" after one takes the n-th shown one; "scroll:" before one drags it
 * up, "long:" long-presses it), letting a
 * second pass after each step, then prints the screen in front and the texts on screen and writes
 * a PNG of it under target/start/. -Dqualifiers sets the device's qualifiers (e.g. "h3200dp").
 *
 * Extras: a JSON string, boolean or whole number gives a String, boolean or int extra (a key
 * ending in ":long" gives a long); an object with "class" gives a Serializable model of
 * ctrip.android.schedule.business.generate.model with its public fields set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    private static final String MODEL_PACKAGE = "ctrip.android.schedule.business.generate.model.";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("qualifiers", "").length() > 0) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        BusinessController.setAttribute(CacheKeyEnum.user_id, System.getProperty("user", "demo"));
        String cards = System.getProperty("cards", "");
        if (cards.length() > 0) {
            ScheduleServer.getInstance().loadCards(new String(Files.readAllBytes(Paths.get(cards)), "UTF-8"));
        }
        String location = System.getProperty("location", "");
        if (location.length() > 0) {
            setLocation(app, location.split(","));
        }
        Intent intent = new Intent(app, HostActivity.class)
                .putExtra(HostActivity.EXTRA_ROUTE, System.getProperty("route", "ctsJan/jmp_way"))
                .putExtra(HostActivity.EXTRA_PARAMS, toBundle(new JSONObject(System.getProperty("extras", "{}"))));
        Activity screen = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        Loopers.idleFor(1000);
        screen = follow(app, screen);
        String clicks = System.getProperty("clicks", "");
        for (String name : clicks.split(",")) {
            if (name.trim().length() == 0) {
                continue;
            }
            String action = name.trim().matches("(scroll|long):.*") ? name.trim().substring(0, name.trim().indexOf(':')) : "click";
            String id = action.equals("click") ? name.trim() : name.trim().substring(action.length() + 1);
            View view = find(app, screen.getWindow().getDecorView(), id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (view == null && dialog != null && dialog.isShowing()) {
                view = find(app, dialog.getWindow().getDecorView(), id);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view " + name + " on " + screen.getClass().getName());
            }
            System.out.println(action + ": " + id);
            if (action.equals("scroll")) {
                Host.drag(view, -view.getHeight() / 2f);
            } else if (action.equals("long")) {
                Host.longPress(view);
            } else {
                Host.tap(view);
            }
            Loopers.idleFor(1000);
            screen = follow(app, screen);
        }
        print(screen);
    }

    /** The shown view of that id or text; with "#n" after it, the n-th such in the tree. */
    private static View find(Application app, View root, String id) {
        int hash = id.lastIndexOf('#');
        List<View> found = new ArrayList<View>();
        collect(app, root, hash > 0 ? id.substring(0, hash) : id, found);
        int n = hash > 0 ? Integer.parseInt(id.substring(hash + 1)) : 1;
        return found.size() >= n ? found.get(n - 1) : null;
    }

    private static void collect(Application app, View view, String id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (id.startsWith("text:") ? view instanceof TextView && id.substring(5).equals(((TextView) view).getText().toString())
                : view.getId() == app.getResources().getIdentifier(id, "id", "ctrip.android.schedule")) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(app, ((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static void setLocation(Application app, String[] latLon) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latLon[0].trim()));
        fix.setLongitude(Double.parseDouble(latLon[1].trim()));
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Starts each activity that the one in front started, as the system would. */
    /**
     * Starts each activity that the one in front started, as the system would; an intent for
     * another app (a link, the share chooser) is printed.
     */
    private static Activity follow(Application app, Activity screen) throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                Intent shown = inner != null ? inner : next;
                System.out.println("started: " + next.getAction() + " " + (shown.getData() != null ? shown.getData() : "")
                        + (shown.getExtras() != null ? " " + shown.getExtras() : ""));
                continue;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true).get();
            Loopers.idleFor(1000);
        }
        return screen;
    }

    private static void print(Activity screen) throws Exception {
        Loopers.idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        printTexts(root);
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, screen.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("png: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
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
        Class<?> type = Class.forName(MODEL_PACKAGE + json.remove("class"));
        return (Serializable) JsonBeans.fromJson(json, type);
    }
}
