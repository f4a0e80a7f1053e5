/*
 * Tests for the train search screen, run on a fixed 360x800dp screen for a user with no cards and
 * a GPS fix near 杭州. A search needs a departure and an arrival station, picked from the list or
 * typed with a tap on a hint, and then a date from InquireSteps. The results, the empty and error
 * views and the focused field are checked, and an added train is read back from the backend. The
 * remaining tests check that the located city heads the station list and that it is missing when
 * location is refused.
 */
package ctrip.android.schedule.jan.activity.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import ctrip.android.host.Host;
import ctrip.android.location.CTLocationManager;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ScheduleAddCardTrainInquireActivityTest {

    @Before
    public void signInInHangzhou() {
        Host.signIn("rider", "[]");
        // The permission, an enabled GPS provider and a last known fix at 30.27, 120.15 let the
        // screen locate the user. It lists that city as "当前城市 杭州".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void aTrainBetweenAPickedAndATypedStationIsAddedAsACard() throws Exception {
        ScheduleAddCardTrainInquireActivity screen = Host.openScreen(ScheduleAddCardTrainInquireActivity.class);
        Host.tapText(screen, "北京南");
        // Typing "虹桥" yields exactly one hint. Tapping it fills the "to" field with the station
        // 上海虹桥, which becomes the card's arrival address.
        type(screen, R.id.schedule_search_to, "虹桥");
        ListView hints = (ListView) screen.findViewById(R.id.schedule_hint_list);
        assertEquals(1, hints.getCount());
        hints.performItemClick(hints.getChildAt(0), 0, 0);
        Loopers.idle();
        String day = InquireSteps.pickDate(screen, 2);
        Host.tapText(screen, "G1");
        screen.findViewById(R.id.schedule_search_result_add_button).performClick();
        Loopers.idle();

        TravelOrderInformationModel card = InquireSteps.card("rider", "G1");
        // Trains are stored as business type 5. The departure city 北京 comes from the station 北京南.
        assertEquals(5, card.businessType);
        assertEquals("北京南", card.departAddress);
        assertEquals("上海虹桥", card.arriveAddress);
        assertEquals("北京", card.departCityName);
        assertEquals(day + "090000", card.departDate);
        assertEquals(day + "132800", card.arriveDate);
    }

    @Test
    public void anEmptyResultFocusesTheFieldThatMatchesNoStation() {
        ScheduleAddCardTrainInquireActivity screen = Host.openScreen(ScheduleAddCardTrainInquireActivity.class);
        Host.tapText(screen, "北京南");
        type(screen, R.id.schedule_search_to, "火星");
        ListView hints = (ListView) screen.findViewById(R.id.schedule_hint_list);
        // No station matches "火星", so tapping the hint keeps the typed text.
        hints.performItemClick(hints.getChildAt(0), 0, 0);
        assertEquals("火星", ((EditText) screen.findViewById(R.id.schedule_search_to)).getText().toString());
        InquireSteps.pickDate(screen, 2);
        // The search finds nothing, shows the empty view and moves focus back to the field that
        // matched no station.
        assertTrue(screen.findViewById(R.id.schedule_add_card_empty_view).isShown());
        assertTrue(screen.findViewById(R.id.schedule_search_to).hasFocus());
    }

    @Test
    public void aDayBeyondTheTimetableShowsTheErrorView() {
        ScheduleAddCardTrainInquireActivity screen = Host.openScreen(ScheduleAddCardTrainInquireActivity.class);
        Host.tapText(screen, "北京南");
        Host.tapText(screen, "上海虹桥");
        // 90 days ahead is past the train timetable, so the search shows the error view.
        InquireSteps.pickDate(screen, 90);
        assertTrue(screen.findViewById(R.id.schedule_add_card_error_view).isShown());
    }

    @Test
    public void theLocatedCityIsListedFirst() {
        ScheduleAddCardTrainInquireActivity screen = Host.openScreen(ScheduleAddCardTrainInquireActivity.class);
        // The first four rows are the located-city title, 杭州, the hot-stations title and its first
        // station.
        assertEquals("当前城市 杭州 热门车站 北京南", InquireSteps.firstRows(screen.findViewById(R.id.sv_title), 4));
    }

    @Test
    public void theHourLineOfANewSearchJumpsWithinItsOwnList() {
        ScheduleAddCardTrainInquireActivity screen = Host.openScreen(ScheduleAddCardTrainInquireActivity.class);
        Host.tapText(screen, "北京南");
        Host.tapText(screen, "上海虹桥");
        InquireSteps.pickDate(screen, 2);
        // A new departure is typed after a first search, and tapping its hint starts a second
        // search.
        type(screen, R.id.schedule_search_from, "南京南");
        ListView hints = (ListView) screen.findViewById(R.id.schedule_hint_list);
        hints.performItemClick(hints.getChildAt(0), 0, 0);
        Loopers.idle();
        // Tapping the hour "18:00" must move the new result list itself to position 1.
        Host.tapText(screen, "18:00");
        assertEquals(1, ((ListView) screen.findViewById(R.id.schedule_search_result_listview)).getSelectedItemPosition());
    }

    @Test
    public void aRefusedLocationShowsNoLocatingRow() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The static "finished" field is reset so the screen runs its location request again
        // instead of reusing the state left by an earlier test.
        ReflectionHelpers.setStaticField(CTLocationManager.class, "finished", false);
        ScheduleAddCardTrainInquireActivity screen = Host.openScreen(ScheduleAddCardTrainInquireActivity.class);
        // The denial is delivered with the code of the screen's own request, as if the user had
        // refused.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        Loopers.idle();
        // Without a location, the list starts straight with the hot stations.
        assertEquals("热门车站 北京南", InquireSteps.firstRows(screen.findViewById(R.id.sv_title), 2));
    }

    private static void type(ScheduleAddCardTrainInquireActivity screen, int field, String text) {
        EditText edit = (EditText) screen.findViewById(field);
        // The field takes focus before the text is set, as when a user types into it.
        edit.requestFocus();
        edit.setText(text);
        // 200 ms of looper time lets the hint list update for the typed text.
        Loopers.idleFor(200);
    }
}
