/*
 * Drives the newer hotel search screen under Robolectric through the host helpers and checks the
 * cards it stores. Each test types into the search field, taps a suggestion or the search-by-name
 * row, and picks check-in and check-out days of next month in the calendar. It then reads the
 * result back from the in-process ScheduleServer for the same user. Every UI step is followed by a
 * fixed idle of the main looper, so work the screen posts runs before the next step or assertion.
 */
package ctrip.android.schedule.jan.activity.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.server.ScheduleServer;

/** The hotel search screen of the newer version, started by class as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleHotelSearchActivityTest {
    private static final String USER = "hotel_v2_user";

    @Before
    public void signIn() {
        // Runs before every test, signing in the one user shared by all tests, with an empty card
        // list as its starting data.
        Host.signIn(USER, "[]");
    }

    @Test
    public void aSuggestedHotelOfAnyCityEndsAsACardAndTheHomeShowsIt() throws Exception {
        ScheduleHotelSearchActivity screen = Host.openScreen(ScheduleHotelSearchActivity.class);
        type(screen, "西湖");
        tap(screen, "杭州西湖国宾馆");
        // The address shows in the popup as soon as the suggestion is tapped, before any date is
        // chosen.
        assertNotNull(Host.findText(screen.findViewById(R.id.hotel_search_pop_container), "杭州市西湖区杨公堤18号"));
        tap(screen, screen.getString(R.string.schedule_hotel_pick_date));
        pickDays(screen, "15", "17");

        // The card is found by user and hotel name, so the name typed and tapped above must match
        // the stored item name.
        TravelOrderInformationModel card = InquireSteps.card(USER, "杭州西湖国宾馆");
        assertEquals(3, card.businessType);
        assertEquals(803, card.hotelInfoModel.hotelID);
        assertEquals(17, card.arriveCityId);
        // The dates are yyyyMMddHHmmss strings, so characters 6 to 8 are the day of month, for
        // example "20990315080000" gives "15".
        assertEquals("15", card.departDate.substring(6, 8));
        assertEquals("17", card.arriveDate.substring(6, 8));
        // Saving starts the host activity with the locate action and the new card's id, and the
        // search screen finishes itself.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HostActivity.ACTION_LOCATE_CARD, home.getAction());
        assertEquals(card.smartTripID, home.getLongExtra("smartTripID", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRecentPickIsAddedInItsOwnCityAfterAPickInAnother() throws Exception {
        ScheduleHotelSearchActivity screen = Host.openScreen(ScheduleHotelSearchActivity.class);
        type(screen, "西湖");
        tap(screen, "杭州西湖国宾馆");
        // Back is sent after each pick so the same search field can take the next keyword.
        Host.back(screen);
        type(screen, "北京国际");
        tap(screen, "北京国际饭店");
        Host.back(screen);
        // No keyword is typed here: the hotel is tapped from the recent picks.
        tap(screen, "杭州西湖国宾馆");
        tap(screen, screen.getString(R.string.schedule_hotel_pick_date));
        pickDays(screen, "15", "17");
        // 17 is the same city id the first test gets for this hotel, so the recent pick keeps its
        // own city and not that of the later pick.
        assertEquals(17, InquireSteps.card(USER, "杭州西湖国宾馆").arriveCityId);
    }

    @Test
    public void aTypedNameEndsAsACustomHotelCardAndIsOfferedAgainAmongTheRecentPicks() throws Exception {
        ScheduleHotelSearchActivity screen = Host.openScreen(ScheduleHotelSearchActivity.class);
        // On a fresh screen with no picks yet, this layout is not shown.
        assertFalse(screen.findViewById(R.id.add_oneway_search_normal_layout).isShown());
        type(screen, "Sakura Inn");
        tap(screen, screen.getString(R.string.schedule_hotel_search_by_name, "Sakura Inn"));
        // A typed name opens no city dialog, so the days are picked straight away.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleAddSearchCityDialog"));
        pickDays(screen, "20", "23");

        TravelOrderInformationModel card = InquireSteps.card(USER, "Sakura Inn");
        assertEquals(21, card.businessType);
        assertEquals(2101, card.subBizType);

        // A second screen instance offers the typed name among the recent picks, and tapping it
        // goes straight to the calendar.
        ScheduleHotelSearchActivity next = Host.openScreen(ScheduleHotelSearchActivity.class);
        tap(next, "Sakura Inn");
        assertNotNull(next.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));
    }

    @Test
    public void theRecentPicksAreTheFiveLatestNamesAndARepeatKeepsItsPlace() {
        ScheduleHotelSearchActivity screen = Host.openScreen(ScheduleHotelSearchActivity.class);
        for (String name : new String[]{"一号店", "二号店", "三号店", "一号店", "四号店", "五号店", "六号店"}) {
            type(screen, name);
            tap(screen, screen.getString(R.string.schedule_hotel_search_by_name, name));
            Host.back(screen);
            // The idle and the clear button leave the field empty before the next name is typed.
            Loopers.idleFor(1000);
            Host.click(screen.findViewById(R.id.cts_clear_editbox));
        }
        ViewGroup recent = (ViewGroup) screen.findViewById(R.id.add_oneway_search_history_list_layout);
        assertEquals(5, recent.getChildCount());
        String[] expected = {"六号店", "五号店", "四号店", "三号店", "二号店"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) recent.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void aRefusedAddShowsTheErrorAndTheCalendarStays() throws Exception {
        ScheduleHotelSearchActivity screen = Host.openScreen(ScheduleHotelSearchActivity.class);
        type(screen, "北京国际");
        tap(screen, "北京国际饭店");
        tap(screen, screen.getString(R.string.schedule_hotel_pick_date));
        // The user id attribute is cleared only around the confirm, so the add is refused; it is
        // restored before the assertions.
        BusinessController.setAttribute(CacheKeyEnum.user_id, "");
        pickDays(screen, "15", "16");
        BusinessController.setAttribute(CacheKeyEnum.user_id, USER);

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase").isVisible());
        assertFalse(screen.isFinishing());
        // Nothing reached the server, and the calendar fragment is still visible so the user can
        // retry.
        assertTrue(serverCards().isEmpty());
    }

    private static void type(Activity screen, String words) {
        TextView field = (TextView) screen.findViewById(R.id.add_oneway_search_et);
        // Focus is taken before the text is set, as when a user types.
        field.requestFocus();
        field.setText(words);
        Loopers.idleFor(1000);
    }

    private static void tap(Activity screen, String text) {
        Host.tapText(screen, text);
        Loopers.idleFor(800);
    }

    /** Check-in and check-out days of next month, then OK. */
    private static void pickDays(Activity screen, String in, String out) {
        Host.click(screen.findViewById(R.id.calendar_next));
        tap(screen, in);
        tap(screen, out);
        Host.click(screen.findViewById(R.id.calendar_ok));
        Loopers.idleFor(1000);
    }

    private static List<TravelOrderInformationModel> serverCards() throws Exception {
        // Reads every card stored for the user straight from the server, with no screen involved.
        return ((UserTravelListSearchResponse) ScheduleServer.getInstance().handle(USER, new UserTravelListSearchRequest())).travelOrderList;
    }
}
