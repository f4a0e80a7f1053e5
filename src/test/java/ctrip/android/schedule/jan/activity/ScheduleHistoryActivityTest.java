/*
 * Drives the travel history screen end to end against the test backend. Each test signs a user in
 * with cards from a JSON resource, opens the screen through its route and waits until the
 * placeholder row is replaced. Rows are then read back as bar-joined visible texts and compared.
 * Static state that lives across tests in the same process is reset by reflection before every
 * test: the history cache, the last request time and the fast-click guard. Clicks and long presses
 * go through helpers that drain the loopers for fixed times, so the screen's delayed work and
 * backend calls finish before the assertions run.
 */
package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelHistorySearchRequest;
import ctrip.android.schedule.business.generate.UserTravelHistorySearchResponse;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.cachebean.HistoryDataCenter;
import ctrip.android.schedule.jan.history.card.FlightHistoryCard;
import ctrip.android.schedule.jan.history.card.PackageCard;
import ctrip.android.schedule.jan.history.card.WifiHistoryCard;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.business.server.ScheduleServer;

/**
 * The history screen on a past with a card of each kind (src/test/resources/history-cards.json:
 * 14 past cards, newest first, and one future card), on a screen tall enough for every row; the
 * cards' actions on src/test/resources/history-actions.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3200dp")
public class ScheduleHistoryActivityTest {
    private static final String USER = "history_user";
    /**
     * The expected visible texts of each past card, in list order. Each field must be a whole
     * bar-delimited text of its row. The 14 rows plus the closing status bar give the full list
     * count of 15.
     */
    private static final String[][] ROWS = {
            {"2026年11月1日", "广州", "深圳", "天河客运站", "07:30", "李四", "¥60", "再次预订"},
            {"10月1日", "日本 4G 随身WiFi", "5天", "张三\n李四", "¥150"},
            {"2026年10月3日", "东京迪士尼乐园门票", "张三", "¥620"},
            {"2026年9月1日 - 2026年9月5日", "三亚5日自由行", "张三、李四", "¥6,800"},
            {"2026年8月10日", "带护照，司机电话 13800138000，08:30 大堂集合"},
            {"2026年8月1日", "西湖环湖一日游", "断桥残雪-苏堤春晓-雷峰塔"},
            {"2026年7月20日", "故宫博物院", "北京市东城区景山前街4号", "成人票x2\n学生票x1", "¥140", "送积分"},
            {"7月1日", "7月4日", "一嗨租车", "三亚凤凰机场店", "三亚湾店", "¥900"},
            {"2026年6月15日", "成田机场接机", "成田国际机场 T1", "新宿京王广场酒店", "¥480"},
            {"6月1日", "北京南", "G7", "上海虹桥", "19:00", "23:28", "张三 二等座", "¥553"},
            {"2026年5月20日 - 2026年5月22日 (2晚)", "成都朋友家"},
            {"2026年5月1日 - 2026年5月3日 (2晚)", "西湖国宾馆", "杭州市西湖区杨公堤18号", "加入行程"},
            {"2026年4月5日 - 2026年4月7日 (2晚)", "Park Hotel Tokyo", "标准双床房 1 间", "¥2,400", "再次预订"},
            {"3月10日", "上海虹桥机场T2", "北京首都机场T2", "东方航空 MU5101", "08:10", "10:25", "张三、李四 经济舱", "¥1,260"},
    };
    /**
     * The connectivity captured before a test turns it off, so the same NetworkInfo can be
     * restored afterwards.
     */
    private NetworkInfo network;

    @Before
    public void signInWithAPastOfEveryKind() throws Exception {
        Host.signIn(USER, cards("/history-cards.json"));
        // An empty soft reference drops any history pages held in memory by the previous test.
        setStatic(HistoryDataCenter.class, "softInstance", new SoftReference<HistoryDataCenter>(null));
        // Zero makes the last request look long past, so the screen asks the backend instead of
        // showing what it stored, which it does only within two minutes of a request.
        setStatic(ScheduleHistoryActivity.class, "lastRequestTime", 0L);
        // Half of Long.MIN_VALUE lies far in the past, yet the current time can still be
        // subtracted from it without overflowing a long, so the first click of a test is not
        // treated as a repeat.
        setStatic(CheckFastClick.class, "lastClickTime", Long.MIN_VALUE / 2);
        network = connectivity().getActiveNetworkInfo();
    }

    @Test
    public void everyKindShowsItsFieldsAndPagingEndsInNoMore() throws Exception {
        ScheduleHistoryActivity screen = open();
        ListView list = list(screen);
        // The first page holds ten cards, and the load-more bar sits at index 10.
        assertEquals(11, list.getCount());
        assertEquals(bar(R.string.schedule_history_more), row(list, 10));

        // Dragging the list upward reaches its end, which asks for the next page; the 100 ms of
        // idling lets that request answer.
        Host.drag(list, -100);
        Host.drag(list, -100);
        Loopers.idleFor(100);
        assertEquals(ROWS.length + 1, list.getCount());
        for (int i = 0; i < ROWS.length; i++) {
            String row = row(list, i);
            for (String field : ROWS[i]) {
                // The bars around each field stop a field from matching only part of a longer
                // text.
                assertTrue(row + " lacks " + field, row.contains("|" + field + "|"));
            }
        }
        assertEquals(bar(R.string.schedule_history_no_more), row(list, ROWS.length));
    }

    @Test
    public void withinTwoMinutesTheStoredHistoryShowsAndPagesFromTheDatabase() throws Exception {
        // This first visit loads and stores both pages; the backend is then emptied so that
        // anything shown afterwards must come from storage.
        Host.drag(list(open()), -100);
        Loopers.idleFor(100);
        Host.signIn(USER, "[]");
        // Clearing the in-memory copy makes the next screen read the stored history from the
        // database.
        setStatic(HistoryDataCenter.class, "softInstance", new SoftReference<HistoryDataCenter>(null));

        ScheduleHistoryActivity stored = open();
        // Within two minutes of the last request, ten stored cards show although the backend now
        // has none.
        assertEquals(10, list(stored).getCount());
        Host.drag(list(stored), -100);
        Loopers.idleFor(100);
        assertEquals(ROWS.length + 1, list(stored).getCount());
        assertTrue(row(list(stored), ROWS.length - 1).contains("|东方航空 MU5101|"));
        assertEquals(bar(R.string.schedule_history_no_more), row(list(stored), ROWS.length));

        // Moving the last request 121 s back, just over two minutes, makes the screen ask the
        // empty backend, so only the retry row remains.
        setStatic(ScheduleHistoryActivity.class, "lastRequestTime", System.currentTimeMillis() - 121000);
        ScheduleHistoryActivity stale = open();
        assertEquals(1, list(stale).getCount());
        assertEquals(bar(R.string.schedule_history_refresh_retry), row(list(stale), 0));
    }

    @Test
    public void aFailedLoadShowsTheRefreshRowThatAsksForTheFirstPageAgain() throws Exception {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ScheduleHistoryActivity screen = open();
        // With no active network the load fails, and the list holds just the refresh row.
        assertEquals(1, list(screen).getCount());
        assertEquals(bar(R.string.schedule_history_just_refresh), row(list(screen), 0));

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // With the network restored, the refresh control in that row requests the first page
        // again, giving the ten cards plus the load-more bar.
        list(screen).getChildAt(0).findViewById(R.id.refresh_trans).performClick();
        Loopers.idleFor(100);
        assertEquals(11, list(screen).getCount());
        assertTrue(row(list(screen), 0).contains("|天河客运站|"));
    }

    @Test
    public void theNoHistoryRowAsksForTheFirstPageAgain() throws Exception {
        Host.signIn(USER, "[]");
        ScheduleHistoryActivity screen = open();
        // An empty card list gives the no-history row rather than the refresh row used for
        // failures.
        assertEquals(bar(R.string.schedule_history_refresh_retry), row(list(screen), 0));

        Host.signIn(USER, cards("/history-cards.json"));
        // The backend has the cards again, so error_to_retry loads the full first page.
        list(screen).getChildAt(0).findViewById(R.id.error_to_retry).performClick();
        Loopers.idleFor(100);
        assertEquals(11, list(screen).getCount());
    }

    @Test
    public void longPressDeletesTheCardOnScreenAndInTheBackend() throws Exception {
        ScheduleHistoryActivity screen = open();
        // The long press lands on a text inside the bus card's row and still opens the card's
        // menu.
        longPress(list(screen).getChildAt(0).findViewById(R.id.bus_depart_city));
        assertEquals(getString(R.string.jan_schedule_share_history), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialogItem("删除");
        assertEquals(10, list(screen).getCount());
        assertTrue(row(list(screen), 0).contains("|日本 4G 随身WiFi|"));
        UserTravelHistorySearchResponse page = (UserTravelHistorySearchResponse) ScheduleServer.getInstance()
                .handle(USER, new UserTravelHistorySearchRequest());
        // The backend's history now starts with card 300012, so the deletion reached the backend
        // and did not only change the list.
        assertEquals(300012, page.userActionList.get(0).smartTripID);

        // After this sign-in the backend no longer has the cards, so the delete fails with the
        // sync-failed toast. Going offline then gives the no-network toast. In both cases the rows
        // stay as they were.
        Host.signIn(USER, "[]");
        longPress(list(screen).getChildAt(0));
        clickDialogItem("删除");
        assertEquals(getString(R.string.schedule_cards_sync_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        longPress(list(screen).getChildAt(1));
        clickDialogItem("删除");
        assertEquals("当前未连接网络", ShadowToast.getTextOfLatestToast());
        assertTrue(row(list(screen), 0).contains("|日本 4G 随身WiFi|"));
        assertTrue(row(list(screen), 1).contains("|东京迪士尼乐园门票|"));
    }

    @Test
    public void backTheBackButtonAndDragBackCloseTheScreen() throws Exception {
        ScheduleHistoryActivity button = open();
        button.findViewById(R.id.back_btn).performClick();
        // A second of idling lets any delayed close run before isFinishing is checked.
        Loopers.idleFor(1000);
        assertTrue(button.isFinishing());

        ScheduleHistoryActivity key = open();
        key.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Loopers.idleFor(1000);
        assertTrue(key.isFinishing());

        ScheduleHistoryActivity dragged = open();
        // A 1200-pixel drag to the right on the drag-back layout closes the screen in the same way
        // as the back button.
        Host.drag(dragged.findViewById(R.id.schedule_drag_back_layout), 1200);
        Loopers.idleFor(1000);
        assertTrue(dragged.isFinishing());
    }

    // The card actions, on the cards of history-actions.json, newest first: one-day tours (rows 0
    // and 1), a scenic spot to add (2), a ticket order (3), a train order (4), a hotel that the
    // backend doesn't know (5), a hotel to add (6), a hotel order (7), flight orders with (8) and
    // without (9) a rebooking URL.

    @Test
    public void shareHandsTheCardsShareTextToTheChooser() throws Exception {
        // Row 8 is a flight card, row 4 a train card and row 0 a one-day tour card. Each has its
        // own share control, and all of them hand their text to the chooser.
        ListView list = list(openActions());
        tap(list, 8, R.id.share);
        assertShared("CZ3101南方航空", "南方航空CZ3101(广州白云机场T2-北京大兴机场),2026年04月02日09:00-12:15。");
        tap(list, 4, R.id.schedule_card_share_arrow_item);
        assertShared("D3125", "D3125(上海虹桥-福州南),2026年08月01日08:30-14:05。");
        tap(list, 0, R.id.history_oneday_tour_share);
        assertShared("中轴线一日游", "从天安门北行，过故宫，登景山。 https://example.com/daytour/3002");
    }

    @Test
    public void detailOpensTheOrderOrItemPage() throws Exception {
        ListView list = list(openActions());
        tap(list, 8, R.id.order_detail_button);
        // The detail controls start a view intent whose data is the order's or item's URL.
        assertEquals("https://example.com/flight/7710009", started().getDataString());
        tap(list, 7, R.id.hotel_order_detail);
        assertEquals("https://example.com/hotel/7710008", started().getDataString());
        tap(list, 4, R.id.history_oneday_tour_arrow_text);
        assertEquals("https://example.com/train/7710005", started().getDataString());
        tap(list, 2, R.id.tv_detail);
        assertEquals("https://example.com/poi/yiheyuan", started().getDataString());
    }

    @Test
    public void rebookPutsTheChosenDatesIntoTheRebookingUrl() throws Exception {
        ScheduleHistoryActivity screen = openActions();
        ListView list = list(screen);
        // Row 9 is the flight without a rebooking URL, so its reorder button stays hidden.
        assertFalse(list.getChildAt(9).findViewById(R.id.reorder_button).isShown());
        tap(list, 8, R.id.reorder_button);
        pickNextMonth(screen, "15");
        // The picked day is appended as yyyyMMdd to the flight's rebooking URL; the hotel's two
        // picked days become its in and out dates.
        assertEquals("https://example.com/flight?from=CAN&date=" + nextMonth() + "15", started().getDataString());
        tap(list, 7, R.id.btn_ok);
        pickNextMonth(screen, "15", "18");
        assertEquals("https://example.com/hotel/502?in=" + nextMonth() + "15&out=" + nextMonth() + "18", started().getDataString());
    }

    @Test
    public void addBackStoresTheItemAndGoLookLocatesItOrTheRefusalShows() throws Exception {
        ScheduleHistoryActivity screen = openActions();
        ListView list = list(screen);
        tap(list, 6, R.id.btn_ok);
        pickNextMonth(screen, "15", "18");
        TravelOrderInformationModel hotel = lastCard();
        // The hotel from row 6 is stored as a new card that carries the picked stay dates. The
        // comparison uses the first eight characters of each date string, which hold yyyyMMdd.
        assertEquals("3|701|Peace Hotel Shanghai|上海|" + nextMonth() + "15|" + nextMonth() + "18", hotel.businessType + "|"
                + hotel.hotelInfoModel.hotelID + "|" + hotel.itemName + "|" + hotel.arriveCityName + "|"
                + hotel.departDate.substring(0, 8) + "|" + hotel.arriveDate.substring(0, 8));
        assertTrue(screen.findViewById(R.id.add_complete_text).isShown());

        tap(list, 2, R.id.tv_component);
        pickNextMonth(screen, "15");
        TravelOrderInformationModel poi = lastCard();
        assertEquals("9|902|颐和园|" + nextMonth() + "15", poi.businessType + "|" + poi.subBizType + "|" + poi.itemName
                + "|" + poi.departDate.substring(0, 8));
        // Go-look sends the host a locate action carrying the id of the card that was just added.
        click(screen.findViewById(R.id.add_complete_goto_look));
        Intent home = started();
        assertEquals(HostActivity.ACTION_LOCATE_CARD, home.getAction());
        assertEquals(poi.smartTripID, home.getLongExtra("smartTripID", 0));

        tap(list, 5, R.id.btn_ok);
        pickNextMonth(screen, "15", "18");
        // The backend refuses the hotel in row 5, so no card is added and the calendar stays open.
        assertEquals("没有找到该酒店", ShadowToast.getTextOfLatestToast());
        assertEquals(poi.smartTripID, lastCard().smartTripID);
        assertTrue(screen.findViewById(R.id.calendar_ok).isShown());
    }

    @Test
    public void theOneDayTourCardsOpenTheirLineDetail() throws Exception {
        ListView list = list(openActions());
        tap(list, 0, R.id.history_oneday_tour_arrow_text);
        Intent detail = started();
        assertEquals(SchedulePoiLineDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The line detail receives the card's model, and the add bar is disabled because the card
        // is history.
        assertEquals(310001, ((TravelOrderInformationModel) detail.getSerializableExtra("schedule_model")).smartTripID);
        assertEquals(Boolean.FALSE, detail.getSerializableExtra("KEY_ENABLE_ADDBAR_SCHEDULE"));
    }

    @Test
    public void aRowReusedForAnotherOrderShowsThatOrdersParts() {
        // Each view is bound first for a card without the optional part and then reused for a card
        // with it. The part must come back on, and not keep the first binding's hidden state.
        TravelOrderInformationModel plain = new TravelOrderInformationModel(), other = new TravelOrderInformationModel();
        other.wiFiInfoModel.rebookingUrl = "https://example.com/wifi/jp";
        View wifi = new WifiHistoryCard(app(), plain, null).bindView(null, null);
        new WifiHistoryCard(app(), other, null).bindView(wifi, null);
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.tv_schedule_item_wifi_reorder).getVisibility());

        plain.sourceType = 2;
        other.sourceType = 1;
        View trip = new PackageCard(app(), plain, null).bindView(null, null);
        new PackageCard(app(), other, null).bindView(trip, null);
        assertEquals(View.VISIBLE, trip.findViewById(R.id.ll_detail_panel).getVisibility());
    }

    @Test
    public void aFlightRowReusedWithinItsDelayShowsOnlyTheNewArrival() {
        TravelOrderInformationModel first = new TravelOrderInformationModel(), second = new TravelOrderInformationModel();
        first.arriveCityName = "北京";
        second.arriveCityName = "海口";
        View row = new FlightHistoryCard(app(), first, null).bindView(null, null);
        // The 30 ms of idling after each bind lets any delayed update run. The first card's city
        // must not reach the reused row; only the second card's arrival shows.
        Loopers.idleFor(30);
        new FlightHistoryCard(app(), second, null).bindView(row, null);
        Loopers.idleFor(30);
        assertFalse(texts(row).contains("北京"));
        assertTrue(texts(row).contains("|海口|"));
    }

    private static ScheduleHistoryActivity openActions() throws Exception {
        Host.signIn(USER, cards("/history-actions.json"));
        return open();
    }

    /** The demo user's cards in the test resource. */
    private static String cards(String resource) throws Exception {
        InputStream in = ScheduleHistoryActivityTest.class.getResourceAsStream(resource);
        // The "\A" delimiter matches only at the start of the input, so next() returns the whole
        // resource. The "demo" array from it becomes the card JSON for signIn.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("demo").toString();
    }

    private static void tap(ListView list, int row, int id) {
        click(list.getChildAt(row).findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // 600 ms of idling after each click lets delayed reactions and backend calls finish before
        // the caller asserts.
        Loopers.idleFor(600);
    }

    /** Picks the days of next month in the calendar in front, then its OK. */
    private static void pickNextMonth(ScheduleHistoryActivity screen, String... days) {
        // calendar_next moves the calendar to next month. Days are then found by their text within
        // the day grid, so each day is looked up and clicked before OK confirms.
        click(screen.findViewById(R.id.calendar_next));
        for (String day : days) {
            click(Host.findText(screen.findViewById(R.id.calendar_day_grid), day));
        }
        click(screen.findViewById(R.id.calendar_ok));
    }

    private static String nextMonth() {
        Calendar month = Calendar.getInstance();
        // Calendar.add rolls the year over, so a run in December of 2026 gives "202701".
        month.add(Calendar.MONTH, 1);
        return new SimpleDateFormat("yyyyMM", Locale.US).format(month.getTime());
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertShared(String title, String text) {
        // The started intent is the chooser; its EXTRA_INTENT carries the send intent with the
        // subject and text.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(title + "|" + text, send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The trip card that the backend keeps last for the user. */
    private static TravelOrderInformationModel lastCard() throws Exception {
        List<TravelOrderInformationModel> cards = ((UserTravelListSearchResponse) ScheduleServer.getInstance()
                .handle(USER, new UserTravelListSearchRequest())).travelOrderList;
        // The card with the highest smartTripID is chosen, whatever order the backend returns; an
        // empty list makes get(0) throw.
        TravelOrderInformationModel last = cards.get(0);
        for (TravelOrderInformationModel card : cards) {
            last = card.smartTripID > last.smartTripID ? card : last;
        }
        return last;
    }

    /** The screen that the route opens, once it has shown what it read and asked for. */
    private static ScheduleHistoryActivity open() throws InterruptedException {
        ScheduleHistoryActivity screen = Host.open(ScheduleHistoryActivity.class, "ctsJan/jmp_history", null);
        // Waits up to 500 rounds of 10 ms, about five seconds, while the first row is still the
        // placeholder. The sleep gives background threads real time, and idle delivers their
        // results.
        for (int i = 0; i < 500 && isPlaceholder(list(screen).getAdapter().getItem(0)); i++) {
            Thread.sleep(10);
            Loopers.idle();
        }
        return screen;
    }

    private static boolean isPlaceholder(Object row) {
        TravelOrderInformationModel model = (TravelOrderInformationModel) row;
        // The placeholder row is marked by 1110 as both businessType and subBizType.
        return model.businessType == 1110 && model.subBizType == 1110;
    }

    private static void longPress(View view) {
        // Host.longPress must report the press as handled, or the test fails here instead of on a
        // missing dialog.
        assertTrue(Host.longPress(view));
        Loopers.idle();
    }

    private static void clickDialogItem(String text) {
        // The item is found by its text in the decor view of the latest dialog, so the helper
        // works for any list dialog.
        Host.click(Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        Loopers.idleFor(100);
    }

    private static ListView list(ScheduleHistoryActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_history);
    }

    /** The shown texts of the list's row, each between bars: "|a|b|". */
    private static String row(ListView list, int position) {
        // The row is built fresh through the adapter with no view to reuse, so rows outside the
        // laid-out part of the list can be read too.
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static String bar(int textId) {
        return "|" + getString(textId) + "|";
    }

    private static String texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return "|" + android.text.TextUtils.join("|", texts) + "|";
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so hidden fields never
        // appear in the joined text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out, so no empty "||" entries appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the loop condition lets plain views end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static; setAccessible allows writing private
        // fields.
        field.set(null, value);
    }
}
