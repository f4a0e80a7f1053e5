/*
 * Robolectric tests for the schedule settings panel. Each test signs an account in through Host,
 * opens the panel with a bundle built by params, and drains queued main-looper work before it
 * reads any view. The account's auth state decides the auth label, hint and red point. With no
 * active network the fetch fails and a reload button appears, and a tap on the auth button fetches
 * again. Other tests cover the filter button, the delayed close, and the calendar import, where
 * answerPermissionRequest hands the permission answer back the way the system does.
 */
package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.jan.activity.addcard.ScheduleLoadCalendarActivity;
import ctrip.android.schedule.jan.launcher.ScheduleSetLauncher;
import ctrip.android.schedule.util.ScheduleAppUtil;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSetActivityTest {

    @Test
    public void thePanelShowsTheFilterHintAndTheAuthStateThatTheBackendGivesTheUser() {
        // The second argument is an empty JSON array, the same form the weather tests use for an
        // account with no trips, so only the auth and filter state matter here.
        Host.signIn("demo", "[]");
        ScheduleSetActivity panel = Host.openScheduleSet(params("3"));
        // Queued main-looper work runs before any assertion, so everything the panel posts while
        // loading has already been applied to its views.
        Loopers.idle();
        // The hint text carries the filter_count value passed in params, here "3".
        assertEquals("已筛选3位出行人的行程", text(panel, R.id.filter_tv_hint));
        assertEquals(panel.getString(R.string.trip_auth_certify), text(panel, R.id.auth_text));
        // This account's state asks for certification, so the hint and red point are visible while
        // the spinner and the reload button stay hidden.
        assertTrue(panel.findViewById(R.id.auth_hint).isShown());
        assertTrue(panel.findViewById(R.id.auth_red_point).isShown());
        assertFalse(panel.findViewById(R.id.loading).isShown());
        assertFalse(panel.findViewById(R.id.btn_auth_reload).isShown());

        Host.signIn("alice", "[]");
        // A second account opens a separate panel, with a filter count of "0", and gets the
        // authorized state.
        ScheduleSetActivity authorized = Host.openScheduleSet(params("0"));
        Loopers.idle();
        assertEquals(panel.getString(R.string.trip_auth_authorized), text(authorized, R.id.auth_text));
        assertFalse(authorized.findViewById(R.id.auth_hint).isShown());
        assertFalse(authorized.findViewById(R.id.auth_red_point).isShown());
        // Once the account is authorized, the auth button has no click listener at all, so a tap
        // on it does nothing.
        assertFalse(authorized.findViewById(R.id.btn_auth).hasOnClickListeners());
    }

    @Test
    public void aHostOfTheOlderGenerationOpensNoPanel() {
        // A host returned for null route arguments stands for the older host generation. Opening
        // the panel from it must start no activity.
        HostActivity host = Host.callRoute(null, null);
        ScheduleSetLauncher.openScheduleSet(host, params("1"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void afterAFailedFetchTheAuthButtonFetchesAgain() {
        Host.signIn("demo", "[]");
        // The current network info is saved first so that it can be restored before the retry.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the panel's fetch fails, which leads to the "get info again"
        // state asserted below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScheduleSetActivity panel = Host.openScheduleSet(params("1"));
        Loopers.idle();
        assertEquals(panel.getString(R.string.trip_auth_get_info_again), text(panel, R.id.auth_text));
        assertTrue(panel.findViewById(R.id.btn_auth_reload).isShown());
        assertFalse(panel.findViewById(R.id.auth_hint).isShown());

        // The network must come back before the click, or the retry would fail the same way.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        panel.findViewById(R.id.btn_auth).performClick();
        // These checks run before idling, so they see the in-flight state: the spinner is shown
        // and the auth panel is INVISIBLE, which keeps its layout space, not GONE.
        assertTrue(panel.findViewById(R.id.loading).isShown());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.auth_panel).getVisibility());
        Loopers.idle();
        // A successful retry raises no dialog and ends in the same certify state as the first
        // test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(panel.getString(R.string.trip_auth_certify), text(panel, R.id.auth_text));
        assertFalse(panel.findViewById(R.id.btn_auth_reload).isShown());
    }

    @Test
    public void theAuthButtonShowsTheGuideOnceThenOpensTheAuthPageAndTheStateReloadsOnReturn() {
        Host.signIn("bob", "[]");
        ScheduleSetActivity panel = Host.openScheduleSet(params("1"));
        Loopers.idle();
        // This account's state is the "authorize at once" one, with the red point shown.
        assertEquals(panel.getString(R.string.trip_auth_at_once), text(panel, R.id.auth_text));
        assertTrue(panel.findViewById(R.id.auth_red_point).isShown());

        // The first tap shows a guide dialog instead of opening the page.
        panel.findViewById(R.id.btn_auth).performClick();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(guide);
        // Confirming the guide launches an ACTION_VIEW intent for the authorization page.
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Loopers.idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/account/identity/authorize", page.getDataString());

        // A pause followed by a resume stands for coming back from that page. The resume reloads
        // the state, and the red point disappears.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(panel);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(panel);
        Loopers.idle();
        assertFalse(panel.findViewById(R.id.auth_red_point).isShown());

        panel.findViewById(R.id.btn_auth).performClick();
        // The latest dialog is still the first guide, so no new guide was shown, and the tap opens
        // the page directly.
        assertEquals(guide, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://example.com/account/identity/authorize",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void theFilterButtonOpensTheHomesTripFilterAndTheMaskOrBackClosesThePanel() {
        Host.signIn("demo", "[]");
        ScheduleSetActivity panel = Host.openScheduleSet(params("1"));
        Loopers.idle();
        // The toolbar's right button starts ACTION_FILTER on HostActivity, not on this panel.
        panel.findViewById(R.id.toolbar_right_button).performClick();
        Intent filter = shadowOf(panel).getNextStartedActivity();
        assertEquals(ScheduleAppUtil.ACTION_FILTER, filter.getAction());
        assertEquals(HostActivity.class.getName(), filter.getComponent().getClassName());

        // The mask tap does not finish the panel at once. It is finishing only after 400 ms of
        // looper time have run.
        panel.findViewById(R.id.calendar_release_mask).performClick();
        assertFalse(panel.isFinishing());
        Loopers.idleFor(400);
        assertTrue(panel.isFinishing());

        ScheduleSetActivity other = Host.openScheduleSet(params("1"));
        Loopers.idle();
        // The back key is consumed (onKeyDown returns true) and closes the panel with the same
        // delay.
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Loopers.idleFor(400);
        assertTrue(other.isFinishing());
    }

    @Test
    public void importFromCalendarAsksForReadCalendarAndOpensTheImportScreenOnlyWhenGranted() {
        Host.signIn("demo", "[]");
        ScheduleSetActivity panel = Host.openScheduleSet(params("1"));
        Loopers.idle();
        panel.findViewById(R.id.btn_schedule_load).performClick();
        // A tap on import from calendar first asks for READ_CALENDAR.
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(panel).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionRequest(panel, PackageManager.PERMISSION_DENIED);
        // After a denial, no import screen is started.
        assertNull(shadowOf(panel).getNextStartedActivity());

        panel.findViewById(R.id.btn_schedule_load).performClick();
        // The grant is recorded on the application as well as in the answer. The third tap below
        // relies on this, because it opens the import screen with no new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        answerPermissionRequest(panel, PackageManager.PERMISSION_GRANTED);
        assertEquals(ScheduleLoadCalendarActivity.class.getName(),
                shadowOf(panel).getNextStartedActivity().getComponent().getClassName());

        // The permission is already held, so the tap opens the import screen straight away, with
        // no request to answer.
        panel.findViewById(R.id.btn_schedule_load).performClick();
        assertEquals(ScheduleLoadCalendarActivity.class.getName(),
                shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user's answer to the system's permission dialog, handed back as the system does. */
    private static void answerPermissionRequest(ScheduleSetActivity panel, int result) {
        // Robolectric records the permission request as a started activity. Taking it here also
        // removes it from the queue, so later getNextStartedActivity calls see only real launches.
        Intent request = shadowOf(panel).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The extras use the keys the framework reads from a permission result, with one result
        // for the single permission that was asked for.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(panel).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The activity unpacks this result into its permission callback, just as it would a real
        // answer from the system.
        shadowOf(panel).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /**
     * is_empty is always false here. filter_count is the only value that varies between tests.
     */
    private static Bundle params(String filterCount) {
        Bundle params = new Bundle();
        params.putString("filter_count", filterCount);
        params.putBoolean("is_empty", false);
        return params;
    }

    /**
     * The view must be a TextView; any other view makes the cast fail.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
