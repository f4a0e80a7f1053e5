/*
 * Tests for the flight search screen, searched either by route or by flight number, on a fixed
 * 360x800dp screen for a user with no cards. Route searches tap two cities and a date; number
 * searches switch tabs, pick a date and type a number, which starts the search after a second of
 * idle time. Results are checked through the card that InquireSteps.card reads back from the
 * backend and the home intent the screen starts. Other tests cover refused input, network failure
 * and retry, the 180-day limit, city history across screen instances, view recycling and
 * recreation.
 */
package ctrip.android.schedule.jan.activity.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.calendar.CityListQuery;
import ctrip.business.viewmodel.CityModelForCityList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ScheduleAddCardFlightInquireActivityTest {
    /** The host's id that the flight city list gives its domestic city view. */
    private static final int DOMESTIC_CITY_VIEW = 2131624289;

    @Before
    public void signIn() {
        // "[]" signs in with no cards, so each card the test reads is one this screen added.
        Host.signIn("flyer", "[]");
    }

    @Test
    public void aFlightFoundByRouteIsAddedAsACard() throws Exception {
        ScheduleAddCardFlightInquireActivity screen = Host.openScreen(ScheduleAddCardFlightInquireActivity.class);
        Host.tapText(screen, "北京");
        Host.tapText(screen, "上海");
        // The date is three days ahead. The returned yyyyMMdd is the prefix of both expected
        // times, for example day + "123000" for a 12:30 departure.
        String day = InquireSteps.pickDate(screen, 3);
        Host.tapText(screen, "MU5102");
        screen.findViewById(R.id.schedule_search_result_add_button).performClick();
        Loopers.idle();

        TravelOrderInformationModel card = InquireSteps.card("flyer", "MU5102");
        assertEquals(1, card.businessType);
        assertEquals(day + "123000", card.departDate);
        assertEquals(day + "144500", card.arriveDate);
        assertEquals("上海", card.arriveCityName);
        // The arrival address holds the airport name, while the city name holds only the city.
        assertEquals("浦东国际机场", card.arriveAddress);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HostActivity.ACTION_LOCATE_CARD, home.getAction());
        assertEquals(card.smartTripID, home.getLongExtra("smartTripID", 0));
    }

    @Test
    public void aLegOfAFlightFoundByNumberIsAddedAsACard() throws Exception {
        ScheduleAddCardFlightInquireActivity screen = Host.openScreen(ScheduleAddCardFlightInquireActivity.class);
        screen.findViewById(R.id.schedule_search_tab_flight_no).performClick();
        String day = InquireSteps.pickDate(screen, 4);
        // The number is typed in lower case, and the tip and the card show it in upper case,
        // MF8102.
        typeFlightNo(screen, "mf8102");
        TextView tip = (TextView) screen.findViewById(R.id.schedule_end_flight_search_result_tip);
        assertEquals("“MF8102”包含多段航程，请选择起始点", tip.getText().toString());
        ListView legs = (ListView) screen.findViewById(R.id.schedule_search_result_listview);
        // The flight has three legs. Tapping 厦门 in row 1 picks the leg from 北京 to 厦门, so the card
        // departs at 07:40 and arrives at 11:50.
        assertEquals(3, legs.getCount());
        Host.click(Host.findText(legs.getChildAt(1), "厦门"));
        Loopers.idleFor(200);
        screen.findViewById(R.id.schedule_search_result_add_button).performClick();
        Loopers.idle();

        TravelOrderInformationModel card = InquireSteps.card("flyer", "MF8102");
        assertEquals("北京", card.departCityName);
        assertEquals("厦门", card.arriveCityName);
        assertEquals(day + "074000", card.departDate);
        assertEquals(day + "115000", card.arriveDate);
    }

    @Test
    public void theSameCityOnBothSidesIsRefused() {
        ScheduleAddCardFlightInquireActivity screen = Host.openScreen(ScheduleAddCardFlightInquireActivity.class);
        Host.tapText(screen, "北京");
        // The second tap would set the arrival city to the departure city, so it is refused with a
        // toast and the "to" field stays empty.
        Host.tapText(screen, "北京");
        assertEquals(screen.getString(R.string.schedule_flight_same_city), ShadowToast.getTextOfLatestToast());
        assertEquals("北京(Beijing)", text(screen, R.id.schedule_search_from));
        assertEquals("", text(screen, R.id.schedule_search_to));
    }

    @Test
    public void aFailedSearchShowsTheErrorViewAndRetrySearchesAgain() {
        ScheduleAddCardFlightInquireActivity screen = Host.openScreen(ScheduleAddCardFlightInquireActivity.class);
        screen.findViewById(R.id.schedule_search_tab_flight_no).performClick();
        InquireSteps.pickDate(screen, 1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline search.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the typed search fails and shows the error view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        typeFlightNo(screen, "CA1501");
        assertTrue(screen.findViewById(R.id.schedule_add_card_error_view).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Tapping the error view retries the search. Now online, it hides the view and lists one
        // flight.
        screen.findViewById(R.id.schedule_add_card_error_view).performClick();
        Loopers.idle();
        assertFalse(screen.findViewById(R.id.schedule_add_card_error_view).isShown());
        assertEquals(1, ((ListView) screen.findViewById(R.id.schedule_search_result_listview)).getCount());
    }

    @Test
    public void aDayBeyondTheTimetableIsNotAnswered() {
        ScheduleAddCardFlightInquireActivity screen = Host.openScreen(ScheduleAddCardFlightInquireActivity.class);
        Host.tapText(screen, "北京");
        Host.tapText(screen, "上海");
        // 200 days is past the 180-day window, so the search shows the toast and the error view.
        InquireSteps.pickDate(screen, 200);
        assertEquals("只能查询今天起180天内的航班", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.schedule_add_card_error_view).isShown());
    }

    @Test
    public void pickedCitiesAreKeptAsHistoryAndListedFirstNextTime() {
        ScheduleAddCardFlightInquireActivity screen = Host.openScreen(ScheduleAddCardFlightInquireActivity.class);
        // Two routes are picked, 天津 to 上海 and then 南京 to 北京.
        Host.tapText(screen, "天津");
        Host.tapText(screen, "上海");
        Host.tapText(screen, "南京");
        Host.tapText(screen, "北京");
        // The first screen is destroyed before the second opens, so the second one's history list
        // comes from the picks above.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performDestroy");

        ScheduleAddCardFlightInquireActivity again = Host.openScreen(ScheduleAddCardFlightInquireActivity.class);
        // History is listed newest first, 北京, 南京, 上海. 天津, the oldest pick, is not among them.
        assertEquals("历史选择 北京 南京 上海 热门城市", InquireSteps.firstRows(again.findViewById(DOMESTIC_CITY_VIEW), 5));
    }

    @Test
    public void aHistoryCityOfNoKnownCountryIsSavedToo() {
        // A city parsed from an empty object has no country set, and saving and loading it under
        // "0" must still return it.
        CityModelForCityList city = CityListQuery.parseCity(new JSONObject());
        city.cityModel.cityName = "天津";
        CityListQuery.saveHistoryCities(Collections.singletonList(city), "0");
        assertEquals("天津", CityListQuery.loadHistoryCities("0").get(0).cityModel.cityName);
    }

    @Test
    public void aLegTappedInTheRowThatShowedTheSelectedOneIsSelected() {
        ScheduleAddCardFlightInquireActivity screen = Host.openScreen(ScheduleAddCardFlightInquireActivity.class);
        screen.findViewById(R.id.schedule_search_tab_flight_no).performClick();
        InquireSteps.pickDate(screen, 4);
        typeFlightNo(screen, "MF8102");
        ListView legs = (ListView) screen.findViewById(R.id.schedule_search_result_listview);
        // Row 0 is built, then reused as the view for row 1, as a list does when it scrolls. The
        // click must select the leg the row now shows, and the check mark appears.
        View row = legs.getAdapter().getView(0, null, legs);
        legs.getAdapter().getView(1, row, legs);
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.schedule_flight_search_result_check).getVisibility());
    }

    @Test
    public void theScreenRecreatedByTheSystemStillPicksCities() {
        // setup() and recreate() rebuild the screen as after a configuration change, and city taps
        // must still fill the "from" field.
        ActivityController<ScheduleAddCardFlightInquireActivity> controller =
                Robolectric.buildActivity(ScheduleAddCardFlightInquireActivity.class).setup();
        controller.recreate();
        Loopers.idle();
        Host.tapText(controller.get(), "北京");
        assertEquals("北京(Beijing)", text(controller.get(), R.id.schedule_search_from));
    }

    private static void typeFlightNo(ScheduleAddCardFlightInquireActivity screen, String flightNo) {
        ((EditText) screen.findViewById(R.id.schedule_search_flight_no)).setText(flightNo);
        // A full second of looper time lets the search that the typed number starts finish before
        // results are read.
        Loopers.idleFor(1000);
    }

    private static String text(ScheduleAddCardFlightInquireActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
