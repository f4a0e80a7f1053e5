/*
 * Tests the spot search screen: the default list of trip cities, keyword results with day tours
 * and spots, and the empty and retry rows. It also covers opening a tour's line, and adding a spot
 * through its detail panel and calendar. The user is signed in with two cards whose cities make
 * the default list. The rows helper turns the adapter's items into strings, and added reads the
 * stored spot card back from ScheduleServer. Every UI step waits a fixed idle so the screen's
 * posted work has run before the next check.
 */
package ctrip.android.schedule.jan.activity.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.DayTourInformationModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.constants.CardSubBizType;
import ctrip.android.schedule.jan.activity.SchedulePoiLineDetailActivity;
import ctrip.android.schedule.jan.adapter.CardAdapter;
import ctrip.business.server.ScheduleServer;

@RunWith(RobolectricTestRunner.class)
public class SchedulePoiSearchActivityTest {
    /**
     * Two cards: 北京 to 杭州, then 杭州 to 上海. The first arrival name has spaces around it, yet the
     * list shows 北京, 杭州, 上海 once each, in trip order, so the screen trims and de-duplicates city
     * names.
     */
    private static final String CARDS = "[{\"smartTripID\": 9201, \"businessType\": 1, \"itemName\": \"CA1700\","
            + " \"departDate\": \"20990301080000\", \"departCityId\": 1, \"departCityName\": \"北京\", \"arriveCityId\": 17, \"arriveCityName\": \" 杭州 \"},"
            + " {\"smartTripID\": 9202, \"businessType\": 5, \"itemName\": \"G7300\", \"departDate\": \"20990303080000\","
            + " \"departCityId\": 17, \"departCityName\": \"杭州\", \"arriveCityId\": 2, \"arriveCityName\": \"上海\"}]";

    @Before
    public void signIn() {
        Host.signIn("poi_user", CARDS);
    }

    @Test
    public void theTripsCitiesShowAndTappingOneSearchesIt() {
        SchedulePoiSearchActivity screen = Host.openScreen(SchedulePoiSearchActivity.class);
        assertEquals(Arrays.asList("北京", "杭州", "上海"), rows(screen));
        // Row 1 is 杭州. Tapping it puts the city into the field and searches, and the result rows
        // are a tour section then a spot section.
        tap(screen, 1);
        assertEquals("杭州", edit(screen).getText().toString());
        assertEquals(Arrays.asList("一日游", "tour 3001 西湖环湖一日游", "景点", "poi 西湖", "poi 灵隐寺", "poi 西溪湿地"), rows(screen));
        assertTrue(screen.findViewById(R.id.schedule_poi_search_clear).isShown());

        // The cities still show on a screen built after the cached card list is emptied, so the
        // list does not come from that cache alone.
        MyTravelListCacheBean.getInstance().getTravelCardList().clear();
        SchedulePoiSearchActivity offline = Robolectric.buildActivity(SchedulePoiSearchActivity.class).setup().get();
        assertEquals(Arrays.asList("北京", "杭州", "上海"), rows(offline));
    }

    @Test
    public void aKeywordGivesTheMatchingToursAndSpotsAndOneAsLongWithNoMatchTheEmptyRow() {
        SchedulePoiSearchActivity screen = Host.openScreen(SchedulePoiSearchActivity.class);
        type(screen, "故宫");
        assertEquals(Arrays.asList("一日游", "tour 3002 中轴线一日游", "景点", "poi 故宫博物院"), rows(screen));
        type(screen, "火星");
        // A keyword with no match gives a single row, the empty row, with its day layout shown and
        // its retry text hidden.
        assertEquals(1, list(screen).getCount());
        View empty = row(screen, 0);
        assertTrue(empty.findViewById(R.id.row_layout_doit_day).getVisibility() == View.VISIBLE);
        assertFalse(empty.findViewById(R.id.row_txtview_doit_room).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedSearchShowsTheRetryRowAndRetrySearchesAgain() {
        SchedulePoiSearchActivity screen = Host.openScreen(SchedulePoiSearchActivity.class);
        // Signing in with an empty user before typing makes the search fail, which gives the retry
        // row.
        Host.signIn("", "[]");
        type(screen, "外滩");
        View retry = row(screen, 0).findViewById(R.id.row_txtview_doit_room);
        assertTrue(retry.getVisibility() == View.VISIBLE);
        // The user is signed in again before retry is tapped, so the second search succeeds.
        Host.signIn("poi_user", CARDS);
        retry.performClick();
        Loopers.idle();
        assertEquals(Arrays.asList("景点", "poi 外滩"), rows(screen));
    }

    @Test
    public void aDayTourOpensItsLine() {
        SchedulePoiSearchActivity screen = Host.openScreen(SchedulePoiSearchActivity.class);
        type(screen, "北海");
        // Row 0 is the section header, so row 1 is the first tour, and its id goes out as line_id.
        tap(screen, 1);
        Intent line = shadowOf(screen).getNextStartedActivity();
        assertEquals(SchedulePoiLineDetailActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(3002L, line.getLongExtra("line_id", 0));
    }

    @Test
    public void anAddedSpotIsStoredAsACardAndGoLookLocatesIt() {
        SchedulePoiSearchActivity screen = Host.openScreen(SchedulePoiSearchActivity.class);
        type(screen, "卢浮");
        tap(screen, 1);
        assertEquals("卢浮宫", text(screen, R.id.poi_detail_name));
        // The booking entry is hidden for this spot.
        assertFalse(screen.findViewById(R.id.poi_detail_booking).isShown());
        addOnTheFifteenthOfNextMonth(screen);
        // Confirming the day adds the card, closes both the calendar and the detail panel, and
        // shows the completion text.
        click(screen, R.id.calendar_ok);

        TravelOrderInformationModel card = added();
        assertEquals("卢浮宫", card.itemName);
        assertEquals(9, card.businessType);
        assertEquals(CardSubBizType.POI_SIGHT, card.subBizType);
        // The card takes the spot's own city, not one of the trip cities.
        assertEquals(192, card.arriveCityId);
        assertEquals("巴黎", card.arriveCityName);
        assertEquals("15", card.departDate.substring(6, 8));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleAddPoiDetailDialog"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));
        assertTrue(screen.findViewById(R.id.add_complete_text).isShown());
        click(screen, R.id.add_complete_goto_look);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HostActivity.ACTION_LOCATE_CARD, home.getAction());
        assertEquals(card.smartTripID, home.getLongExtra("smartTripID", 0));
    }

    @Test
    public void aFailedAddKeepsTheCalendarOpen() {
        SchedulePoiSearchActivity screen = Host.openScreen(SchedulePoiSearchActivity.class);
        type(screen, "外滩");
        tap(screen, 1);
        addOnTheFifteenthOfNextMonth(screen);
        // The sign-in change comes after the day is picked and before the confirm, so only the add
        // fails and both fragments stay open.
        Host.signIn("", "[]");
        click(screen, R.id.calendar_ok);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleAddPoiDetailDialog"));
    }

    @Test
    public void backClosesTheCalendarThenThePanelClearBringsTheCitiesBackAndTheBackIconCloses() {
        SchedulePoiSearchActivity screen = Host.openScreen(SchedulePoiSearchActivity.class);
        type(screen, "颐和园");
        tap(screen, 1);
        click(screen, R.id.poi_detail_add);
        // The first back closes only the calendar and the second only the panel; the screen itself
        // stays open.
        back(screen);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleAddPoiDetailDialog"));
        back(screen);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleAddPoiDetailDialog"));
        assertFalse(screen.isFinishing());

        // Clearing the field empties it and shows the trip cities again.
        click(screen, R.id.schedule_poi_search_clear);
        assertEquals("", edit(screen).getText().toString());
        assertEquals(Arrays.asList("北京", "杭州", "上海"), rows(screen));
        click(screen, R.id.schedule_poi_search_back);
        assertTrue(screen.isFinishing());
    }

    /** Each row: a city or section's text, "tour id title" or "poi name". */
    private static List<String> rows(SchedulePoiSearchActivity screen) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list(screen).getCount(); i++) {
            Object item = list(screen).getAdapter().getItem(i);
            if (item instanceof DayTourInformationModel) {
                rows.add("tour " + ((DayTourInformationModel) item).id + " " + ((DayTourInformationModel) item).title);
            } else if (item instanceof DiscoveryPoiInformationModel) {
                rows.add("poi " + ((DiscoveryPoiInformationModel) item).poiName);
            } else {
                rows.add(((CardAdapter.CardRow) item).text);
            }
        }
        return rows;
    }

    private static TravelOrderInformationModel added() {
        try {
            for (TravelOrderInformationModel card : ((UserTravelListSearchResponse) ScheduleServer.getInstance()
                    .handle("poi_user", new UserTravelListSearchRequest())).travelOrderList) {
                // Returns the first card of business type 9, the type the add test asserts; the
                // two starting cards have other types.
                if (card.businessType == 9) {
                    return card;
                }
            }
        } catch (Exception e) {
            // Server errors become assertion failures, so callers need no throws clause.
            throw new AssertionError(e);
        }
        throw new AssertionError("no card added");
    }

    /** Taps "add" on the spot's panel and picks the 15th of next month. */
    private static void addOnTheFifteenthOfNextMonth(SchedulePoiSearchActivity screen) {
        click(screen, R.id.poi_detail_add);
        click(screen, R.id.calendar_next);
        Host.findText(screen.findViewById(R.id.calendar_day_grid), "15").performClick();
    }

    private static void type(SchedulePoiSearchActivity screen, String keyword) {
        // Sets the text with no focus step; the idle lets the search run.
        edit(screen).setText(keyword);
        Loopers.idleFor(600);
    }

    private static void tap(SchedulePoiSearchActivity screen, int position) {
        // The click is given a freshly built row view, not the child attached to the list.
        list(screen).performItemClick(row(screen, position), position, position);
        Loopers.idleFor(600);
    }

    private static void back(SchedulePoiSearchActivity screen) {
        // Calls onKeyDown on the activity directly, so the screen's own back handling decides what
        // closes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Loopers.idleFor(600);
    }

    private static void click(SchedulePoiSearchActivity screen, int id) {
        screen.findViewById(id).performClick();
        Loopers.idleFor(600);
    }

    private static View row(SchedulePoiSearchActivity screen, int position) {
        // A null convertView makes the adapter build a new view, so this works even for rows not
        // laid out on screen.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static ListView list(SchedulePoiSearchActivity screen) {
        return (ListView) screen.findViewById(R.id.schedule_poi_search_list);
    }

    private static EditText edit(SchedulePoiSearchActivity screen) {
        return (EditText) screen.findViewById(R.id.schedule_poi_search_edit);
    }

    private static String text(SchedulePoiSearchActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
