/*
 * Drives the add-card panel under Robolectric through its tab strip: position 0 is the trip tab, 1
 * to 4 are the scenic, hotel, flight and train searches, 5 is the pasted-SMS tab and 6 the memo
 * form. Each test signs in a user whose store holds one hotel card in 杭州, opens the panel and taps
 * views, idling the loopers after each tap so posted work finishes. It then checks the next
 * started intent, the latest toast or dialog, or the cards the backend now holds. cards reads the
 * backend directly, by business type: 15 for memos and 1 for flights.
 */
package ctrip.android.schedule.jan.activity.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
import ctrip.android.schedule.business.generate.model.DestinationTopicSummaryModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.generate.model.WeekendTravelSummaryModel;
import ctrip.android.schedule.business.generate.model.WeeklyRecommendationItemModel;
import ctrip.android.schedule.fragment.ScheduleTopicFragment;
import ctrip.android.schedule.fragment.ScheduleWeekendListFragment;
import ctrip.android.schedule.jan.activity.ScheduleHotelSearchActivity;
import ctrip.android.schedule.jan.activity.SchedulePoiLineDetailActivity;
import ctrip.android.schedule.jan.adapter.CardAdapter;
import ctrip.business.server.ScheduleServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAddCardActivityTest {
    private static final String USER = "add_card_user";
    /**
     * The one stored card is a hotel stay (businessType 3) arriving in 杭州. That is why the trip
     * tab shows 杭州 in its first slot and nothing in its second, and why the scenic list is about
     * 杭州.
     */
    private static final String CARDS = "[{\"smartTripID\": 9401, \"businessType\": 3, \"itemName\": \"湖畔酒店\","
            + " \"departDate\": \"20990301140000\", \"arriveDate\": \"20990303120000\", \"arriveCityId\": 17, \"arriveCityName\": \"杭州\"}]";

    @Before
    public void signIn() {
        Host.signIn(USER, CARDS);
        // Clearing this preference file and the clipboard keeps a value left by one test from
        // changing the panel in the next.
        RuntimeEnvironment.getApplication().getSharedPreferences("schedule_preference", Context.MODE_PRIVATE).edit().clear().commit();
        clip(null);
    }

    @Test
    public void theTripHotelFlightTrainAndScenicTabsOpenTheirSearches() {
        ScheduleAddCardActivity panel = open();
        assertEquals("杭州", ((TextView) view(panel.tourFragment, R.id.first_tv)).getText().toString());
        // With only one arrival city among the cards, the second city slot stays hidden.
        assertEquals(View.INVISIBLE, view(panel.tourFragment, R.id.second_tv).getVisibility());
        tap(view(panel.tourFragment, R.id.first_tv));
        assertEquals("https://example.com/destination/14", shadowOf(panel).getNextStartedActivity().getDataString());
        tap(view(panel.tourFragment, R.id.tv_to_search));
        assertStarted(panel, ScheduleTourSearchActivity.class);

        // These three arrays run in parallel. Entry i pairs the tab at strip position i + 1 with
        // its search button and the screen that button should start. Only the scenic tab uses
        // search_view.
        Fragment[] tabs = {panel.poiFragment, panel.hotelFragment, panel.flightFragment, panel.trainFragment};
        int[] searches = {R.id.search_view, R.id.add_card_search_button, R.id.add_card_search_button, R.id.add_card_search_button};
        Class<?>[] screens = {SchedulePoiSearchActivity.class, ScheduleHotelSearchActivity.class,
                ScheduleAddCardFlightInquireActivity.class, ScheduleAddCardTrainInquireActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            tab(panel, i + 1);
            tap(view(tabs[i], searches[i]));
            assertStarted(panel, screens[i]);
        }
    }

    @Test
    public void theScenicTabListsTheCitysPicksToursAndSpotsAndOpensThem() {
        ScheduleAddCardActivity panel = open();
        tab(panel, 1);
        // Header rows show their own text, and item rows show their kind before the title.
        // Positions 2 to 4 are the weekend, weekly and topic picks, 7 is the day tour and 9 to 11
        // are the spots; the taps below rely on these positions.
        assertEquals(Arrays.asList("杭州", "本周精选", "weekend 杭州周末：西湖与灵隐", "weekly 本周龙井问茶", "topic 杭州湿地慢游",
                "杭州", "一日游", "tour 西湖环湖一日游", "景点", "poi 西湖", "poi 灵隐寺", "poi 西溪湿地"), rows(panel));

        // Row 3, the weekly pick, opens its link as the intent's data.
        tapRow(panel, 3);
        assertEquals("https://example.com/weekly/longjing", shadowOf(panel).getNextStartedActivity().getDataString());
        // Row 7, the day tour, opens the line detail screen with the tour's id 3001 as "line_id".
        tapRow(panel, 7);
        Intent line = assertStarted(panel, SchedulePoiLineDetailActivity.class);
        assertEquals(3001L, line.getLongExtra("line_id", 0));

        // Row 2, the weekend pick, opens a fragment inside the panel, found by its tag, instead of
        // starting a screen.
        tapRow(panel, 2);
        Fragment weekend = panel.getSupportFragmentManager().findFragmentByTag(ScheduleWeekendListFragment.TAG);
        assertEquals(Arrays.asList("西湖,杭州", "灵隐寺,杭州"), texts((ListView) weekend.getView().findViewById(R.id.topic_list)));
        // Back removes the weekend fragment after the idle, and the panel itself stays open.
        Host.back(panel);
        Loopers.idleFor(600);
        assertNull(panel.getSupportFragmentManager().findFragmentByTag(ScheduleWeekendListFragment.TAG));
        assertFalse(panel.isFinishing());

        // Row 4, the topic pick, opens the topic fragment, which shows the topic's title and its
        // single spot.
        tapRow(panel, 4);
        Fragment topic = panel.getSupportFragmentManager().findFragmentByTag(ScheduleTopicFragment.TAG);
        assertEquals("杭州湿地慢游", ((TextView) topic.getView().findViewById(R.id.topic_title)).getText().toString());
        assertEquals(Arrays.asList("西溪湿地,杭州"), texts((ListView) topic.getView().findViewById(R.id.topic_list)));
    }

    @Test
    public void aMemoWithItsDateIsStoredAndClosesThePanelElseTheToastSaysWhatIsMissing() {
        ScheduleAddCardActivity panel = open();
        tab(panel, 6);
        View memoView = panel.memoFragment.getView();
        EditText memo = (EditText) memoView.findViewById(R.id.add_card_memo_edittext);
        // With the memo empty, add only shows a toast.
        tap(memoView.findViewById(R.id.add_card_memo_add_button));
        assertEquals("请输入备忘内容", ShadowToast.getTextOfLatestToast());
        // 160 characters are typed, but the field keeps 150, and the counter reads "150/150".
        memo.setText(repeat("护", 160));
        assertEquals(150, memo.length());
        assertEquals("150/150", ((TextView) memoView.findViewById(R.id.add_card_memo_count)).getText().toString());
        // The spaces around the text are trimmed when the memo is saved, so the stored memo is
        // "带上护照".
        memo.setText("  带上护照 ");
        tap(memoView.findViewById(R.id.add_card_memo_add_button));
        assertEquals("请选择备忘日期", ShadowToast.getTextOfLatestToast());
        // A memo without a date stores nothing: no card of type 15 exists yet.
        assertTrue(cards(15).isEmpty());

        // The date field reacts to a touch-up event rather than a click, so the test sends
        // ACTION_UP directly.
        touchUp(memoView.findViewById(R.id.add_card_memo_date_select));
        pickTheFifteenthOfNextMonth(panel);
        tap(memoView.findViewById(R.id.add_card_memo_add_button));
        TravelOrderInformationModel card = cards(15).get(0);
        assertEquals("带上护照", card.memo);
        // departDate is yyyyMMddHHmmss. From index 6 it reads day "15" and time "000000", so a
        // picked day is stored at midnight.
        assertEquals("15000000", card.departDate.substring(6));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void theMemoTabComesBackWhenTheSystemRecreatesThePanel() {
        // setup() creates, starts and resumes the panel without Host.open. recreate() then
        // rebuilds it as after a configuration change, and the memo tab has to come back as the
        // shown page.
        ActivityController<ScheduleAddCardActivity> controller = Robolectric.buildActivity(ScheduleAddCardActivity.class).setup();
        tab(controller.get(), 6);
        controller.recreate();
        Loopers.idleFor(600);
        assertTrue(controller.get().findViewById(R.id.add_card_memo_edittext).isShown());
    }

    @Test
    public void aPastedFlightBookingBecomesItsCardAndTheHomeScreenShowsIt() {
        ScheduleAddCardActivity panel = open();
        tab(panel, 5);
        // Expected parse: flight number MU5102, a departure at 2099-03-05 12:30 stored as
        // "20990305123000", and the airport names "北京首都" and "上海浦东" reduced to the cities 北京 and
        // 上海.
        clip("您已成功预订 MU5102 2099年3月5日 北京首都-上海浦东 12:30起飞");
        addSms(panel);
        TravelOrderInformationModel card = cards(1).get(0);
        assertEquals("MU5102", card.itemName);
        assertEquals("20990305123000", card.departDate);
        assertEquals("北京", card.departCityName);
        assertEquals("上海", card.arriveCityName);
        // After saving, the panel starts the host screen with ACTION_LOCATE_CARD and the new
        // card's smartTripID, then finishes.
        Intent home = assertStarted(panel, HostActivity.class);
        assertEquals(HostActivity.ACTION_LOCATE_CARD, home.getAction());
        assertEquals(card.smartTripID, home.getLongExtra("smartTripID", 0));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void aTextWithoutBookingIsOfferedAsAMemoAtItsTime() {
        ScheduleAddCardActivity panel = open();
        tab(panel, 5);
        // "3月32日" is not a valid date, so the parser takes "2099年4月1日 19:30". The text names no
        // booking, so a dialog offers to save it as a memo. The memo keeps the whole text and is
        // dated 20990401193000.
        clip("3月32日不算；2099年4月1日 19:30 和老王在外滩吃饭");
        addSms(panel);
        assertTrue(cards(15).isEmpty());
        Host.click(Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加备忘"));
        Loopers.idleFor(600);
        TravelOrderInformationModel memo = cards(15).get(0);
        assertEquals("20990401193000", memo.departDate);
        assertEquals("3月32日不算；2099年4月1日 19:30 和老王在外滩吃饭", memo.memo);
        assertStarted(panel, HostActivity.class);
    }

    @Test
    public void aMemoDraftAnsweredAfterThePanelClosedIsDropped() {
        ScheduleAddCardActivity panel = open();
        tab(panel, 5);
        clip("2099年4月1日 19:30 和老王在外滩吃饭");
        // The first tap pastes and is idled. The second tap is not idled, so its work is still
        // queued when the panel is destroyed.
        tap(panel.smsFragment.getView().findViewById(R.id.button_add));
        Loopers.idleFor(600);
        Host.click(panel.smsFragment.getView().findViewById(R.id.button_add));
        // performDestroy is called through reflection to end the panel before the looper runs. The
        // queued draft must then be dropped, leaving no memo card.
        ReflectionHelpers.callInstanceMethod(Activity.class, panel, "performDestroy");
        Loopers.idle();
        assertTrue(cards(15).isEmpty());
    }

    @Test
    public void anEmptyClipboardALongTextAndATextWithoutDateAreRefused() {
        ScheduleAddCardActivity panel = open();
        tab(panel, 5);
        View sms = panel.smsFragment.getView();
        // With an empty clipboard, paste only shows a toast, and the SMS text area stays hidden.
        tap(sms.findViewById(R.id.button_add));
        assertEquals("请先复制订单短信，再点粘贴", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.findViewById(R.id.scrollview_sms).isShown());

        // 501 characters are one over the 500-character limit that the toast names.
        clip(repeat("字", 501));
        addSms(panel);
        assertEquals("短信内容不能超过500字", ShadowToast.getTextOfLatestToast());
        // Clearing the text turns the button label back to "粘贴短信".
        tap(sms.findViewById(R.id.textview_clear));
        assertEquals("粘贴短信", ((TextView) sms.findViewById(R.id.button_add)).getText().toString());

        // "明天见" contains no date the parser accepts, so it is refused and the panel stays open.
        clip("明天见");
        addSms(panel);
        assertEquals("未能从短信中识别出日期", ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isFinishing());
    }

    @Test
    public void closeBackAndADragDownCloseThePanel() {
        ScheduleAddCardActivity panel = open();
        tap(panel.findViewById(R.id.schedule_addcard_close));
        assertTrue(panel.isFinishing());

        panel = open();
        Host.back(panel);
        Loopers.idleFor(600);
        assertTrue(panel.isFinishing());

        panel = open();
        // A 400-pixel downward drag on the root closes the panel once its animation has run during
        // the idle.
        Host.drag(panel.findViewById(R.id.add_card_root), 400);
        Loopers.idleFor(600);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void theCalendarImportOpensOnceReadingTheCalendarIsGranted() {
        ScheduleAddCardActivity panel = open();
        tap(panel.findViewById(R.id.schedule_add_card_calendar));
        // Without the permission, the tap asks for READ_CALENDAR. The next started intent has no
        // component, so it is not the import screen.
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(panel).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(panel).getNextStartedActivity().getComponent());

        // Once the permission is granted, the same tap starts the import screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        tap(panel.findViewById(R.id.schedule_add_card_calendar));
        assertStarted(panel, ScheduleLoadCalendarActivity.class);
    }

    private static ScheduleAddCardActivity open() {
        // The panel opens through the host at the "ctsJan/add_card" path with no extras.
        return Host.open(ScheduleAddCardActivity.class, "ctsJan/add_card", new Bundle());
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** Taps the tab strip's tab at the position. */
    private static void tab(ScheduleAddCardActivity panel, int position) {
        // The tab views sit inside the strip's first child, so position indexes that inner group.
        // Position 0 is the trip tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.schedule_addcard_pagetab)).getChildAt(0);
        tap(strip.getChildAt(position));
    }

    private static void tap(View view) {
        Host.click(view);
        // 600 ms of looper time lets the click's posted work and animations finish before the test
        // asserts.
        Loopers.idleFor(600);
    }

    private static void touchUp(View view) {
        // Only the up event is sent, at (1, 1) with zero times; no down event precedes it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Loopers.idleFor(600);
    }

    private static void pickTheFifteenthOfNextMonth(ScheduleAddCardActivity panel) {
        // One click on next moves the calendar one month ahead of the month it opens on, and then
        // its 15th is picked.
        tap(panel.findViewById(R.id.calendar_next));
        Host.findText(panel.findViewById(R.id.calendar_day_grid), "15").performClick();
        tap(panel.findViewById(R.id.calendar_ok));
    }

    /** Pastes the clipboard into the SMS tab and taps add. */
    private static void addSms(ScheduleAddCardActivity panel) {
        // The first tap pastes the clipboard, and the second, on the same button, adds the pasted
        // text.
        tap(panel.smsFragment.getView().findViewById(R.id.button_add));
        tap(panel.smsFragment.getView().findViewById(R.id.button_add));
    }

    private static void clip(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A null argument empties the clipboard instead of setting an empty clip.
        if (text == null) {
            clipboard.clearPrimaryClip();
        } else {
            clipboard.setPrimaryClip(ClipData.newPlainText("sms", text));
        }
    }

    private static Intent assertStarted(ScheduleAddCardActivity panel, Class<?> screen) {
        // Each call takes the next started intent off the shadow's queue, so the asserts must
        // follow the order the screens were started.
        Intent started = shadowOf(panel).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The scenic list's rows: a header's text, or the kind of item and its title. */
    private static List<String> rows(ScheduleAddCardActivity panel) {
        ListView list = (ListView) view(panel.poiFragment, R.id.poi_listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof WeekendTravelSummaryModel) {
                rows.add("weekend " + ((WeekendTravelSummaryModel) item).title);
            } else if (item instanceof WeeklyRecommendationItemModel) {
                rows.add("weekly " + ((WeeklyRecommendationItemModel) item).title);
            } else if (item instanceof DestinationTopicSummaryModel) {
                rows.add("topic " + ((DestinationTopicSummaryModel) item).title);
            } else if (item instanceof DayTourInformationModel) {
                rows.add("tour " + ((DayTourInformationModel) item).title);
            } else if (item instanceof DiscoveryPoiInformationModel) {
                rows.add("poi " + ((DiscoveryPoiInformationModel) item).poiName);
            } else {
                // Any row that is not one of the models above must be a CardRow header, or this
                // cast throws.
                rows.add(((CardAdapter.CardRow) item).text);
            }
        }
        return rows;
    }

    private static void tapRow(ScheduleAddCardActivity panel, int position) {
        ListView list = (ListView) view(panel.poiFragment, R.id.poi_listview);
        // The row view is built fresh from the adapter, and the position is also passed as the
        // item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Loopers.idleFor(600);
    }

    /** Each row's first text. */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<String>();
        // Only laid-out children are read, unlike rows, which walks the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.header_txtview_districtname)).getText().toString());
        }
        return texts;
    }

    /** The user's current cards of the kind, in the store's order. */
    private static List<TravelOrderInformationModel> cards(int bizType) {
        List<TravelOrderInformationModel> cards = new ArrayList<TravelOrderInformationModel>();
        try {
            // The backend is asked directly, so this shows what was stored, whatever the screen
            // shows.
            for (TravelOrderInformationModel card : ((UserTravelListSearchResponse) ScheduleServer.getInstance()
                    .handle(USER, new UserTravelListSearchRequest())).travelOrderList) {
                if (card.businessType == bizType) {
                    cards.add(card);
                }
            }
        } catch (Exception e) {
            // Checked failures from the server call fail the test as an AssertionError.
            throw new AssertionError(e);
        }
        return cards;
    }

    private static String repeat(String text, int times) {
        StringBuilder repeated = new StringBuilder();
        for (int i = 0; i < times; i++) {
            repeated.append(text);
        }
        return repeated.toString();
    }
}
