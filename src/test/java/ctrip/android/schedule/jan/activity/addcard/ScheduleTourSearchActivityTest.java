/*
 * Robolectric tests of the destination search screen, ScheduleTourSearchActivity. Each test signs
 * in a user whose trip cards are the JSON in CARDS and opens the screen through Host. It then
 * types into the search field or taps rows, and reads back what the result list's adapter holds.
 * rows, type, tap and row all work through the one ListView that list finds. Search results arrive
 * as SuggestDistrictInformationModel items, while followed and recent destinations arrive as
 * DistrictListAdapter.ItemRow, so rows reads the name from whichever type it finds.
 */
package ctrip.android.schedule.jan.activity.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.host.Host;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.SuggestDistrictInformationModel;
import ctrip.android.schedule.jan.adapter.DistrictListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTourSearchActivityTest {
    /**
     * Every test's opening list is 杭州 then 巴黎. The two cards with arriveCityId 17 give a single 杭州
     * row, and the card that gives only the city name paris shows as 巴黎.
     */
    private static final String CARDS = "[{\"smartTripID\": 9301, \"businessType\": 3, \"itemName\": \"湖畔酒店\","
            + " \"departDate\": \"20990301140000\", \"arriveDate\": \"20990303120000\", \"arriveCityId\": 17, \"arriveCityName\": \"杭州\"},"
            + " {\"smartTripID\": 9302, \"businessType\": 15, \"itemName\": \"看展\", \"departDate\": \"20990305100000\", \"arriveCityName\": \"paris\"},"
            + " {\"smartTripID\": 9303, \"businessType\": 1, \"itemName\": \"MU5101\", \"departDate\": \"20990306080000\", \"arriveCityId\": 17}]";

    @Before
    public void signInWithNoRecentDestinations() {
        Host.signIn("tour_search_user", CARDS);
        // The tests expect no recent rows when the screen first opens. Whatever an earlier test
        // left in "schedule_preference" is wiped after the sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("schedule_preference", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void aPickedDestinationOpensItsPageAndComesBackAsRecentAfterTheFollowedOnes() {
        ScheduleTourSearchActivity screen = Host.openScreen(ScheduleTourSearchActivity.class);
        assertEquals(Arrays.asList("杭州", "巴黎"), rows(screen));
        // The keyword 东 brings three suggestions, and they replace the followed rows in the list.
        type(screen, "东");
        assertEquals(Arrays.asList("东京", "广州", "深圳"), rows(screen));
        tap(screen, 0);
        // The picked row's page address reaches the started activity as its data string.
        assertEquals("https://example.com/destination/294", shadowOf(screen).getNextStartedActivity().getDataString());

        ScheduleTourSearchActivity again = Host.openScreen(ScheduleTourSearchActivity.class);
        // On a fresh screen the destination picked before comes back as a recent row, after the
        // followed ones.
        assertEquals(Arrays.asList("杭州", "巴黎", "东京"), rows(again));
        // Index 2 is the recent 东京 row. Tapping it opens the same page, so the recent entry kept
        // the address it was added with.
        tap(again, 2);
        assertEquals("https://example.com/destination/294", shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void recentOnesMoveToTheFrontSkipTheFollowedAndStopAtSix() {
        // Seven adds, with 上海 added twice. Newest first and without duplicates, the history reads
        // 上海, 三亚, 杭州, 厦门, 成都, 首尔. 杭州 is left out because it is already followed, and the list
        // stops at six rows, so 首尔 is cut.
        for (String name : new String[]{"首尔", "上海", "成都", "厦门", "杭州", "三亚", "上海"}) {
            // The id is the name's hashCode and the address is built from the name, so both 上海
            // entries carry the same id and address.
            CityHistoryManager.getInstance().addRecentCity(new DistrictListAdapter.ItemRow(name.hashCode(), name, "https://example.com/" + name));
        }
        ScheduleTourSearchActivity screen = Host.openScreen(ScheduleTourSearchActivity.class);
        assertEquals(Arrays.asList("杭州", "巴黎", "上海", "三亚", "厦门", "成都"), rows(screen));
    }

    @Test
    public void aKeywordReplacedByOneAsLongIsSearchedAndNoMatchShowsTheEmptyRow() {
        ScheduleTourSearchActivity screen = Host.openScreen(ScheduleTourSearchActivity.class);
        type(screen, "杭州");
        assertEquals(Arrays.asList("杭州", "西湖"), rows(screen));
        // 火星 has the same length as 杭州. This checks that a same-length replacement still starts a
        // new search, which here matches nothing.
        type(screen, "火星");
        View empty = row(screen, 0);
        // With no match, the only row is the empty row: row_layout_doit_day is shown and the retry
        // text row_txtview_doit_room is hidden. The failed search in the next test shows the
        // opposite.
        assertTrue(empty.findViewById(R.id.row_layout_doit_day).getVisibility() == View.VISIBLE);
        assertTrue(empty.findViewById(R.id.row_txtview_doit_room).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aFailedSearchRetriesAndClearAndCancelDoTheirJobs() {
        ScheduleTourSearchActivity screen = Host.openScreen(ScheduleTourSearchActivity.class);
        // Signing in a blank user with no cards after the screen has opened makes the next search
        // fail.
        Host.signIn("", "[]");
        type(screen, "Tok");
        View retry = row(screen, 0).findViewById(R.id.row_txtview_doit_room);
        assertTrue(retry.getVisibility() == View.VISIBLE);
        Host.signIn("tour_search_user", CARDS);
        // The retry is clicked only after the real user is back, so the repeated search for the
        // same keyword succeeds.
        retry.performClick();
        Loopers.idle();
        assertEquals(Arrays.asList("东京"), rows(screen));

        // Clearing the keyword brings back the followed rows, as on a fresh screen.
        screen.findViewById(R.id.schedule_addtrip_search_clear).performClick();
        Loopers.idle();
        assertEquals(Arrays.asList("杭州", "巴黎"), rows(screen));
        screen.findViewById(R.id.schedule_addtrip_search_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads the items the adapter holds, not the row views. Any item that is neither of the two
     * expected types would throw ClassCastException.
     */
    private static List<String> rows(ScheduleTourSearchActivity screen) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list(screen).getCount(); i++) {
            Object item = list(screen).getAdapter().getItem(i);
            rows.add(item instanceof SuggestDistrictInformationModel ? ((SuggestDistrictInformationModel) item).districtName
                    : ((DistrictListAdapter.ItemRow) item).title);
        }
        return rows;
    }

    /**
     * Sets the keyword, then lets Loopers run for 600 before the list is read, so the screen's
     * reaction to the text change has time to run.
     */
    private static void type(ScheduleTourSearchActivity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.schedule_addtrip_search_edit)).setText(keyword);
        Loopers.idleFor(600);
    }

    private static void tap(ScheduleTourSearchActivity screen, int position) {
        // The position also serves as the id. The idle that follows lets work posted by the click
        // run before the test checks the started activity.
        list(screen).performItemClick(row(screen, position), position, position);
        Loopers.idle();
    }

    private static View row(ScheduleTourSearchActivity screen, int position) {
        // Builds a fresh view with no convertView, so it reflects the adapter's current data but
        // is not the view on screen. The retry test relies on a click on such a view reaching the
        // screen.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static ListView list(ScheduleTourSearchActivity screen) {
        return (ListView) screen.findViewById(R.id.schedule_addtrip_search_result_list);
    }
}
