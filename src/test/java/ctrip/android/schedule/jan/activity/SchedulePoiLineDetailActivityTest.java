/*
 * Tests SchedulePoiLineDetailActivity opened through Host.open on its route. The bundle carries
 * either a line id, which the screen loads from the backend, or a stored card model, which it
 * shows without a request. Each test signs in a user whose only card has smartTripID 9101, so
 * card() takes any other id as the one the screen added. Setup also pushes CheckFastClick's static
 * last-click time far into the past so the first tap of a test is not ignored. The click helper
 * idles 600 ms after each tap so calendar, toast and server work settle.
 */
package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.fragment.ScheduleCardAddCompleteFragment;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.business.server.ScheduleServer;

@RunWith(RobolectricTestRunner.class)
public class SchedulePoiLineDetailActivityTest {
    private static final String ROUTE = "ctsJan/jmp_poi_line_detail";
    private static final String CARD = "[{\"smartTripID\": 9101, \"businessType\": 9, \"subBizType\": 901, \"itemName\": \"老城半日\","
            + " \"departDate\": \"20990301000000\", \"arriveDate\": \"20990301235959\","
            + " \"dayTourInfoModel\": {\"id\": 3001, \"title\": \"老城半日\", \"summary\": \"卡里存的线路\","
            + " \"dayTourShareH5Url\": \"https://example.com/daytour/saved\", \"poiList\": [{\"name\": \"城隍阁\","
            + " \"url\": \"https://example.com/poi/301\", \"trafficType\": 2, \"distance\": \"2.1公里\","
            + " \"isCanBooking\": 1, \"bookingUrl\": \"https://example.com/ticket/301\"}]}}]";

    @Before
    public void signInAndForgetEarlierTaps() throws Exception {
        Host.signIn("tour_user", CARD);
        Field lastClick = CheckFastClick.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Half of Long.MIN_VALUE rather than MIN_VALUE keeps a difference such as the current time
        // minus this value within long range. The value is also far enough back that any
        // elapsed-time check passes.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    @Test
    public void aLineIdShowsTheTourThatTheBackendComputes() {
        SchedulePoiLineDetailActivity screen = openLine(3002);
        assertEquals("中轴线一日游", text(screen.findViewById(R.id.id_name_title)));
        ListView list = (ListView) screen.findViewById(R.id.id_detail_list);
        assertEquals(5, list.getAdapter().getCount());
        View first = row(list, 1);
        assertEquals("天安门", text(first.findViewById(R.id.id_name_title)));
        assertEquals("850米", text(first.findViewById(R.id.id_prompt_2)));
        assertNotNull(((ImageView) first.findViewById(R.id.id_distanced_icon)).getDrawable());
        // The row at position 4 hides its distance text.
        assertFalse(row(list, 4).findViewById(R.id.id_prompt_2).getVisibility() == View.VISIBLE);
        assertTrue(screen.findViewById(R.id.id_add_card).isShown());
    }

    @Test
    public void aFailedLoadShowsTheRetryRowAndTappingItAsksAgain() {
        SchedulePoiLineDetailActivity unknown = openLine(9999);
        // An id the backend does not know leaves a single retry row as the list's first child.
        assertEquals(getString(R.string.schedule_load_failed_retry), text(list(unknown).getChildAt(0)));
        assertTrue(list(unknown).getChildAt(0).isShown());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the load fails and only the retry row remains. Restoring the
        // network and clicking that row reloads the line, which then has four rows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SchedulePoiLineDetailActivity screen = openLine(3001);
        assertEquals(1, list(screen).getAdapter().getCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        row(list(screen), 0).performClick();
        Loopers.idle();
        assertEquals("西湖环湖一日游", text(screen.findViewById(R.id.id_name_title)));
        assertEquals(4, list(screen).getAdapter().getCount());
    }

    @Test
    public void aStoredCardShowsItsOwnTourWithoutARequest() {
        SchedulePoiLineDetailActivity screen = openCard();
        assertEquals("老城半日", text(screen.findViewById(R.id.id_name_title)));
        // The saved tour has one stop, so the list has two rows with the stop at position 1, the
        // same offset as for a loaded line.
        assertEquals(2, list(screen).getAdapter().getCount());
        assertEquals("城隍阁", text(row(list(screen), 1).findViewById(R.id.id_name_title)));
        assertTrue(screen.findViewById(R.id.id_cancel_card).isShown());
    }

    @Test
    public void aStoredCardWithoutItsTourOpensEmpty() {
        Bundle params = new Bundle();
        TravelOrderInformationModel card = serverCards().get(0);
        // Only this local copy from serverCards loses its tour. The screen then shows an empty
        // list instead of requesting one.
        card.dayTourInfoModel = null;
        params.putSerializable("schedule_model", card);
        assertEquals(0, list(open(params)).getAdapter().getCount());
    }

    @Test
    public void addingPicksADayStoresTheCardAndGoLookLocatesIt() {
        SchedulePoiLineDetailActivity screen = openLine(3001);
        click(screen.findViewById(R.id.id_add_card));
        click(screen.findViewById(R.id.calendar_ok));
        // Confirming with no day picked only shows the no-date toast. The day is then picked in
        // the same calendar.
        assertEquals(getString(R.string.schedule_common_add_schedule_without_date), ShadowToast.getTextOfLatestToast());
        pickTheFifteenthOfNextMonth(screen);
        click(screen.findViewById(R.id.calendar_ok));

        // A successful add closes the calendar, swaps the add button for cancel, stores the card
        // with the line's types and name, and shows the add-complete bar.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));
        assertTrue(screen.findViewById(R.id.id_cancel_card).isShown());
        assertFalse(screen.findViewById(R.id.id_add_card).isShown());
        TravelOrderInformationModel added = card(screen);
        assertEquals(9, added.businessType);
        assertEquals(901, added.subBizType);
        assertEquals("西湖环湖一日游", added.itemName);
        assertEquals("15", added.departDate.substring(6, 8));
        assertTrue(screen.findViewById(R.id.add_complete_text).isShown());

        click(screen.findViewById(R.id.add_complete_goto_look));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HostActivity.ACTION_LOCATE_CARD, home.getAction());
        // Building the home activity from the locate intent shows a first row that starts with the
        // new card's id and name.
        HostActivity located = Robolectric.buildActivity(HostActivity.class, home).setup().get();
        Loopers.idle();
        assertTrue(text(((ViewGroup) located.findViewById(android.R.id.content)).getChildAt(0))
                .startsWith("card " + added.smartTripID + ": 西湖环湖一日游"));
    }

    @Test
    public void aFailedAddKeepsTheCalendarOpen() {
        SchedulePoiLineDetailActivity screen = openLine(3001);
        pickTheFifteenthOfNextMonth(screen);
        // Signing in with an empty user just before confirming makes the add fail, so the calendar
        // and the add button stay.
        Host.signIn("", "[]");
        click(screen.findViewById(R.id.calendar_ok));
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));
        assertTrue(screen.findViewById(R.id.id_add_card).isShown());
    }

    @Test
    public void theAddedBarHidesItselfAndCancelRemovesTheCard() {
        SchedulePoiLineDetailActivity screen = openLine(3002);
        pickTheFifteenthOfNextMonth(screen);
        click(screen.findViewById(R.id.calendar_ok));
        long added = card(screen).smartTripID;
        // After about two and a half seconds the add-complete fragment has removed itself.
        Loopers.idleFor(2500);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(ScheduleCardAddCompleteFragment.TAG));

        click(screen.findViewById(R.id.id_cancel_card));
        assertEquals(getString(R.string.data_travel_cancele_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.id_add_card).isShown());
        for (TravelOrderInformationModel card : serverCards()) {
            assertFalse(card.smartTripID == added);
        }
        // Cancel deletes only the added card, so the stored card 9101 remains and the count is 1.
        assertEquals(1, serverCards().size());
    }

    @Test
    public void shareHandsTitleTextAndLinkToTheChooser() {
        SchedulePoiLineDetailActivity screen = openLine(3002);
        click(screen.findViewById(R.id.id_share));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("中轴线一日游", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The chooser wraps a send intent whose subject is the title and whose text is the
        // summary, a space and the tour's share link.
        assertEquals("从天安门北行，过故宫，登景山，游北海。 https://example.com/daytour/3002", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theJumpAreaAndBookingOpenTheirUrls() {
        SchedulePoiLineDetailActivity screen = openCard();
        View poi = row(list(screen), 1);
        // The booking and jump areas each start an intent whose data is the stop's own link. After
        // the jump, the close-booking tip is visible and hides itself within about a second.
        click(poi.findViewById(R.id.id_booking));
        assertEquals("https://example.com/ticket/301", shadowOf(screen).getNextStartedActivity().getDataString());
        click(poi.findViewById(R.id.id_jump_detail));
        assertEquals("https://example.com/poi/301", shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, poi.findViewById(R.id.id_close_booking_tip).getVisibility());
        Loopers.idleFor(1100);
        assertEquals(View.GONE, poi.findViewById(R.id.id_close_booking_tip).getVisibility());
    }

    @Test
    public void closeBackAndDragBackCloseTheScreen() {
        SchedulePoiLineDetailActivity closed = openLine(3001);
        click(closed.findViewById(R.id.id_close));
        assertTrue(closed.isFinishing());

        SchedulePoiLineDetailActivity backed = openLine(3001);
        click(backed.findViewById(R.id.id_add_card));
        // The first back closes the calendar that the add button opened, and only the second back
        // finishes the screen.
        backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Loopers.idle();
        assertNull(backed.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));
        assertFalse(backed.isFinishing());
        backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Loopers.idle();
        assertTrue(backed.isFinishing());

        SchedulePoiLineDetailActivity dragged = openLine(3001);
        View drag = dragged.findViewById(R.id.id_drag);
        long t = SystemClock.uptimeMillis();
        // A drag on the handle from y=100 through 200 to 400 within 30 ms, then released, must
        // finish the screen.
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        Loopers.idle();
        assertTrue(dragged.isFinishing());
    }

    private static SchedulePoiLineDetailActivity openLine(long lineId) {
        Bundle params = new Bundle();
        params.putLong("line_id", lineId);
        return open(params);
    }

    private static SchedulePoiLineDetailActivity openCard() {
        Bundle params = new Bundle();
        TravelOrderInformationModel card = serverCards().get(0);
        params.putSerializable("schedule_model", card);
        return open(params);
    }

    private static SchedulePoiLineDetailActivity open(Bundle params) {
        // The one-second idle lets the line load or the stored tour bind before any assertion.
        SchedulePoiLineDetailActivity screen = Host.open(SchedulePoiLineDetailActivity.class, ROUTE, params);
        Loopers.idleFor(1000);
        return screen;
    }

    private static java.util.List<TravelOrderInformationModel> serverCards() {
        try {
            return ((UserTravelListSearchResponse) ScheduleServer.getInstance()
                    .handle("tour_user", new UserTravelListSearchRequest())).travelOrderList;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The card that the screen's add made, as the backend keeps it. */
    private static TravelOrderInformationModel card(SchedulePoiLineDetailActivity screen) {
        for (TravelOrderInformationModel card : serverCards()) {
            if (card.smartTripID != 9101) {
                return card;
            }
        }
        throw new AssertionError("no card added");
    }

    /** Opens the calendar (unless open) and picks the 15th of next month. */
    private static void pickTheFifteenthOfNextMonth(SchedulePoiLineDetailActivity screen) {
        // A missing calendar_next view means the calendar is not open yet, so add_card opens it
        // first.
        if (screen.findViewById(R.id.calendar_next) == null) {
            click(screen.findViewById(R.id.id_add_card));
        }
        click(screen.findViewById(R.id.calendar_next));
        click(Host.findText(screen.findViewById(R.id.calendar_day_grid), "15"));
    }

    private static void click(View view) {
        view.performClick();
        Loopers.idleFor(600);
    }

    private static ListView list(SchedulePoiLineDetailActivity screen) {
        return (ListView) screen.findViewById(R.id.id_detail_list);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no convertView rather than reading an
        // on-screen child. Clicks on it reach the listeners that getView attached.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
