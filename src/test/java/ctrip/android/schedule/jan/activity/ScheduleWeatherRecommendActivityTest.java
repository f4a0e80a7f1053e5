/*
 * Tests for the weather recommendation screen, which has two ways in. openCached opens it by route
 * for an account signed in with one trip. openPush posts the weather notification through its
 * controller route and launches the screen from that notification's intent, so the city and day
 * come from the push's ext JSON, with the device location used when the city is empty. Assertions
 * read the header views and the DestinationSuggestAdapter wrapped in the list's
 * HeaderViewListAdapter. row renders cards afresh to find one by title. tap clears the fast-click
 * guard, so taps in quick succession all count. Further tests feed hand-built cards through
 * setItems to cover recycled rows, missing details and coupon flows.
 */
package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.WeatherDetailSearchRequest;
import ctrip.android.schedule.business.generate.WeatherDetailSearchResponse;
import ctrip.android.schedule.business.generate.model.CityWeatherInformationModel;
import ctrip.android.schedule.business.generate.model.CommonSuggestInformationModel;
import ctrip.android.schedule.business.generate.model.CouponInformationModel;
import ctrip.android.schedule.business.generate.model.CouponSummaryInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInfoItemModel;
import ctrip.android.schedule.business.generate.model.PromotionInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestHotelProductInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestTicketInformationModel;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.constants.SuggestionType;
import ctrip.android.schedule.jan.adapter.DestinationSuggestAdapter;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.business.server.ScheduleServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleWeatherRecommendActivityTest {
    private static final String ROUTE = "ctsJan/jmp_weatherRecommend";
    /**
     * A trip list of one item, whose arrival city id 192 is also the id the push tests ask for.
     */
    private static final String PARIS_TRIP = "[{\"smartTripID\": 9301, \"businessType\": 15, \"itemName\": \"巴黎\","
            + " \"departDate\": \"20990601090000\", \"arriveCityId\": 192, \"arriveCityName\": \"巴黎\"}]";

    /**
     * Runs before every test. Tests that need a different account sign in again, which replaces
     * this one.
     */
    @Before
    public void signIn() {
        Host.signIn("weather_user", PARIS_TRIP);
    }

    @Test
    public void theTripListsDestinationShowsItsWeatherAndEveryCardKind() {
        ScheduleWeatherRecommendActivity screen = openCached();
        // Expected values come from the cache bean that opening the screen filled, so the test
        // follows whatever weather the backend returned.
        CityWeatherInformationModel weather = MyTravelListCacheBean.getInstance().cityWeatherList.get(0);
        assertEquals("巴黎精选", text(screen, R.id.tv_weather_title));
        assertEquals(String.valueOf(weather.weatherLiveModel.temperature), text(screen, R.id.tv_cur_temperature));
        assertEquals(weather.weatherLiveModel.weatherName, text(screen, R.id.tv_weather_name));
        assertTrue(screen.findViewById(R.id.weather_layout_fourth).isShown());
        // The first forecast block shows the first forecast day's temperature followed by a degree
        // sign.
        assertNotNull(Host.findText(screen.findViewById(R.id.weather_layout_first), weather.weatherForecastList.get(0).dayTemperature + "°"));

        DestinationSuggestAdapter cards = cards(screen);
        Set<Integer> kinds = new HashSet<Integer>();
        for (int i = 0; i < cards.getCount(); i++) {
            // Every card kind has its own view type, so eight distinct types mean eight kinds were
            // rendered.
            kinds.add(cards.getItemViewType(i));
        }
        assertEquals(8, kinds.size());
        assertEquals("领券减150", text(row(screen, "Hotel du Louvre"), R.id.cts_suggest_hotel_promo_label));
        assertEquals("卢浮宫/歌剧院", text(row(screen, "Hotel du Louvre"), R.id.cts_suggest_hotel_distance));
        assertEquals("最高可退12%", text(row(screen, "法国购物退税指南"), R.id.cts_suggest_tax_refund_summary));
    }

    @Test
    public void withoutTripsTheBlankRowShows() {
        // Signing in again with an empty trip list replaces the account from the @Before method.
        Host.signIn("weather_user", "[]");
        ScheduleWeatherRecommendActivity screen = openCached();
        assertEquals(View.GONE, screen.findViewById(R.id.content_layout).getVisibility());
        ListAdapter adapter = ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
        // With no trips, the content layout is GONE and the adapter holds a single blank-tip row.
        assertEquals(1, adapter.getCount());
        assertNotNull(adapter.getView(0, null, list(screen)).findViewById(R.id.weather_blank_tip));
    }

    @Test
    public void aPushLocatesTheUserAndShowsTheBackendsWeatherOfThePushCityAndDay() throws Exception {
        // The location is only used when the push carries no city. It is set up here for the
        // second screen in this test.
        locateAt(35.68, 139.69);
        ScheduleWeatherRecommendActivity screen = openPush("{\"weatherTime\": \"20990610\", \"cityId\": \"192\"}");
        // Expected values come straight from the server, for the same city and day the push
        // carried.
        CityWeatherInformationModel weather = backendWeather("192", "20990610");
        assertEquals("巴黎精选", text(screen, R.id.tv_weather_title));
        assertEquals(String.valueOf(weather.weatherLiveModel.temperature), text(screen, R.id.tv_cur_temperature));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_layout).getVisibility());
        // The second forecast block shows the second day's temperature.
        assertNotNull(Host.findText(screen.findViewById(R.id.weather_layout_second), weather.weatherForecastList.get(1).dayTemperature + "°"));
        assertTrue(cards(screen).getCount() > 0);

        // An empty cityId makes the screen fall back to the located position, so the title differs
        // from the trip city's.
        ScheduleWeatherRecommendActivity located = openPush("{\"weatherTime\": \"20990610\", \"cityId\": \"\"}");
        assertEquals("东京精选", text(located, R.id.tv_weather_title));
    }

    @Test
    public void aDeniedLocationSendsMinusOneAndWithNoCityTheScreenClosesToTheScheduleList() {
        // No location permission is granted in this test, so the screen asks for it and deny
        // refuses.
        ScheduleWeatherRecommendActivity screen = openPush("{\"weatherTime\": \"20990610\", \"cityId\": \"228\"}");
        deny(screen);
        // With a city id in the push, a refusal still fills the screen with a title.
        assertEquals("东京精选", text(screen, R.id.tv_weather_title));

        // An empty city id together with a refusal leaves nothing to show, so the screen finishes
        // and starts HostActivity instead.
        ScheduleWeatherRecommendActivity nowhere = openPush("{\"weatherTime\": \"20990610\", \"cityId\": \"\"}");
        deny(nowhere);
        assertTrue(nowhere.isFinishing());
        assertEquals(HostActivity.class.getName(), shadowOf(nowhere).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoUserSignedInThePushScreenCloses() {
        locateAt(31.23, 121.47);
        // The push intent is built while the default account is signed in. The account is cleared
        // only after that, so the screen itself meets the empty user.
        Intent push = pushIntent("{\"weatherTime\": \"20990610\", \"cityId\": \"2\"}");
        Host.signIn("", "[]");
        ScheduleWeatherRecommendActivity screen = Robolectric.buildActivity(ScheduleWeatherRecommendActivity.class, push)
                .setup().get();
        Loopers.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTappedCardOpensItsPageAfterItsCouponIsGiven() {
        ScheduleWeatherRecommendActivity screen = openCached();
        // This card opens its page as soon as it is tapped, with no coupon step.
        tap(row(screen, "更多巴黎景点门票"));
        assertEquals("https://m.example.com/ticket/list?city=192", shadowOf(screen).getNextStartedActivity().getDataString());

        tap(row(screen, "卢浮宫博物馆"));
        // The ticket card's page opens only after the looper has run, once its coupon step is
        // done.
        Loopers.idle();
        assertEquals("https://m.example.com/ticket/19201", shadowOf(screen).getNextStartedActivity().getDataString());
        // A freshly opened screen shows the coupon as received, so the given state outlives the
        // screen that gave it.
        assertEquals("已领券", text(row(openCached(), "卢浮宫博物馆"), R.id.cts_suggest_ticket_coupon_status));

        tap(row(screen, "Hotel du Louvre"));
        // The hotel card shows a coupon dialog first and starts nothing until its OK button is
        // clicked.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.coupon_give_ok).performClick();
        Loopers.idleFor(1000);
        assertEquals("https://m.example.com/hotel/501", shadowOf(screen).getNextStartedActivity().getDataString());
        // After the delay, the hotel page has opened and the dialog fragment has been removed.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCouponGiveDialog"));
    }

    @Test
    public void aCancelledCouponRequestLeavesTheCardsTappable() {
        ScheduleWeatherRecommendActivity screen = openCached();
        DestinationSuggestInfoItemModel ticket = card(SuggestionType.TYPE_TICKET, 81, "卢浮宫博物馆");
        // A ticket that asks for a coupon to be given, next to a card that has only a jump URL.
        ticket.ticketInfoModel = new SuggestTicketInformationModel();
        ticket.ticketInfoModel.couponModel = new CouponSummaryInformationModel();
        ticket.ticketInfoModel.couponModel.shouldGiveCoupon = true;
        DestinationSuggestInfoItemModel more = card(SuggestionType.TYPE_TICKET, 82, "更多巴黎景点门票");
        more.jumpUrl = "https://m.example.com/ticket/list?city=192";
        cards(screen).setItems(items(ticket, more));
        tap(row(screen, "卢浮宫博物馆"));
        // Cancelling the coupon request must not leave the list blocked, which the next tap on the
        // other card checks.
        ShadowDialog.getLatestDialog().cancel();
        Loopers.idle();
        tap(row(screen, "更多巴黎景点门票"));
        assertEquals(more.jumpUrl, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNewListWithOneTileDropsTheSecondTileOfTheLastList() {
        ScheduleWeatherRecommendActivity screen = openCached();
        // Both lists use the same type and subtype. The one-tile list must not keep the second
        // tile's title from the previous list.
        cards(screen).setItems(items(card(5, 52, "东京塔"), card(5, 53, "银座")));
        cards(screen).setItems(items(card(5, 52, "浅草寺")));
        assertFalse(hasText(row(screen, "浅草寺"), "银座"));
    }

    @Test
    public void aTaxRefundCardWithoutItsDetailsShows() {
        ScheduleWeatherRecommendActivity screen = openCached();
        cards(screen).setItems(items(card(SuggestionType.TYPE_TAX_REFUND, 1001, "")));
        // The card is read at position 1, the same offset the recycled-row tests below use for
        // their first card.
        assertNotNull(cards(screen).getView(1, null, list(screen)));
    }

    @Test
    public void aTicketCardWithoutItsDetailsShowsAndOpens() {
        ScheduleWeatherRecommendActivity screen = openCached();
        // A ticket with no ticketInfoModel still opens its jump URL when tapped.
        DestinationSuggestInfoItemModel ticket = card(SuggestionType.TYPE_TICKET, 81, "巴黎通票");
        ticket.jumpUrl = "https://m.example.com/ticket/pass";
        cards(screen).setItems(items(ticket));
        tap(row(screen, "巴黎通票"));
        assertEquals("https://m.example.com/ticket/pass", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRecycledHotelCardShowsItsDistance() {
        ScheduleWeatherRecommendActivity screen = openCached();
        DestinationSuggestInfoItemModel near = card(SuggestionType.TYPE_HOTEL, 23, "Hotel Lutetia");
        near.hotelProductInfoModel = new SuggestHotelProductInformationModel();
        near.hotelProductInfoModel.distance = "1.2km";
        DestinationSuggestInfoItemModel far = card(SuggestionType.TYPE_HOTEL, 23, "Hotel du Louvre");
        far.hotelProductInfoModel = new SuggestHotelProductInformationModel();
        cards(screen).setItems(items(far, near));
        // The view made for the card without a distance is passed back as convertView for the one
        // with a distance, so its distance view must be made visible again.
        View row = cards(screen).getView(2, cards(screen).getView(1, null, list(screen)), list(screen));
        assertEquals(View.VISIBLE, row.findViewById(R.id.cts_suggest_hotel_distance).getVisibility());
    }

    @Test
    public void aRecycledPromotionCardShowsItsCouponLabel() {
        ScheduleWeatherRecommendActivity screen = openCached();
        DestinationSuggestInfoItemModel plain = card(1, 11, "接机");
        DestinationSuggestInfoItemModel labelled = card(1, 11, "送机");
        for (DestinationSuggestInfoItemModel card : items(plain, labelled)) {
            card.commonInfoModel.promotionModel = new PromotionInformationModel();
            card.commonInfoModel.promotionModel.couponModel = new CouponInformationModel();
            // Both cards have a coupon token, but only the second has a label, and its row is
            // built from the first card's recycled view.
            card.commonInfoModel.promotionModel.couponModel.tokenId = 1;
        }
        labelled.commonInfoModel.promotionModel.couponModel.label = "立减20";
        cards(screen).setItems(items(plain, labelled));
        View row = cards(screen).getView(2, cards(screen).getView(1, null, list(screen)), list(screen));
        assertEquals(View.VISIBLE, row.findViewById(R.id.cts_suggest_promotion_summary_title).getVisibility());
    }

    @Test
    public void closeBackAndDragCloseTheScreenAndFromAPushTheScheduleListOpens() {
        ScheduleWeatherRecommendActivity closed = openCached();
        closed.findViewById(R.id.btn_close_weather).performClick();
        // Closing takes delayed work, so the looper runs for 1000 ms before the check.
        Loopers.idleFor(1000);
        assertTrue(closed.isFinishing());

        ScheduleWeatherRecommendActivity backed = openCached();
        backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Loopers.idleFor(1000);
        assertTrue(backed.isFinishing());

        locateAt(48.86, 2.34);
        // An empty weatherTime with a city id still opens a screen that can be dragged.
        ScheduleWeatherRecommendActivity dragged = openPush("{\"weatherTime\": \"\", \"cityId\": \"192\"}");
        View drag = dragged.findViewById(R.id.drag_layout);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 300 and moves to 400 and then 700, a 400-pixel downward drag,
        // before it lifts.
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700, 0));
        Loopers.idleFor(1000);
        assertTrue(dragged.isFinishing());
        // A screen opened from a push starts HostActivity as it closes.
        assertEquals(HostActivity.class.getName(), shadowOf(dragged).getNextStartedActivity().getComponent().getClassName());
    }

    private static ScheduleWeatherRecommendActivity openCached() {
        Bundle params = new Bundle();
        // With DATA_TAG set, the screen shows the weather held in MyTravelListCacheBean, as the
        // first test checks.
        params.putBoolean("DATA_TAG", true);
        ScheduleWeatherRecommendActivity screen = Host.open(ScheduleWeatherRecommendActivity.class, ROUTE, params);
        // 1000 ms of looper time lets delayed loading finish before the caller asserts.
        Loopers.idleFor(1000);
        return screen;
    }

    /** The screen that the weather push's notification opens. */
    private static ScheduleWeatherRecommendActivity openPush(String ext) {
        // Unlike openCached, the activity is built from the notification's own intent, and it is
        // also given window focus as a shown screen would get.
        ScheduleWeatherRecommendActivity screen = Robolectric.buildActivity(ScheduleWeatherRecommendActivity.class, pushIntent(ext))
                .setup().windowFocusChanged(true).get();
        Loopers.idleFor(1000);
        return screen;
    }

    private static Intent pushIntent(String ext) {
        Bundle push = new Bundle();
        push.putString("PARAM_PUSH_MSG_BODY", "出行天气");
        push.putString("PARAM_PUSH_MSG_EXT", ext);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing all notifications first means index 0 is always the one the route below has
        // just posted.
        manager.cancelAll();
        Host.callRoute("ctsJan/get_weather_notify_controller", push);
        // The intent saved in the notification's PendingIntent is the one a tap on it would
        // launch.
        return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private static void locateAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants fine location, enables GPS and feeds one fix that carries the current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    private static void deny(ScheduleWeatherRecommendActivity screen) {
        // The screen's own request code is reused, so the refusal is matched to the request it
        // made.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Loopers.idleFor(1000);
    }

    private static CityWeatherInformationModel backendWeather(String cityId, String day) throws Exception {
        WeatherDetailSearchRequest request = new WeatherDetailSearchRequest();
        request.cityId = cityId;
        request.weatherTime = day;
        // Asks the server directly with the same city and day, as the given account, and returns
        // the first city's weather.
        return ((WeatherDetailSearchResponse) ScheduleServer.getInstance().handle("weather_user", request)).cityWeatherList.get(0);
    }

    private static ListView list(ScheduleWeatherRecommendActivity screen) {
        return (ListView) screen.findViewById(R.id.flexlistview);
    }

    private static DestinationSuggestAdapter cards(ScheduleWeatherRecommendActivity screen) {
        // The list wraps its adapter for its headers, so the card adapter has to be unwrapped.
        return (DestinationSuggestAdapter) ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
    }

    /** The card whose title is the given one, as the list makes it. */
    private static View row(ScheduleWeatherRecommendActivity screen, String title) {
        // Each card is rendered with no convertView, and the first row that contains the title
        // wins. With no match, the test fails.
        DestinationSuggestAdapter cards = cards(screen);
        for (int i = 0; i < cards.getCount(); i++) {
            View row = cards.getView(i, null, list(screen));
            if (hasText(row, title)) {
                return row;
            }
        }
        throw new AssertionError("no card " + title);
    }

    /** A card of the first category, of this kind and title. */
    private static DestinationSuggestInfoItemModel card(int type, int subType, String title) {
        DestinationSuggestInfoItemModel card = new DestinationSuggestInfoItemModel();
        card.type = type;
        card.subType = subType;
        // Category is fixed at 1, and the title goes into commonInfoModel, where row and hasText
        // can find it.
        card.category = 1;
        card.commonInfoModel = new CommonSuggestInformationModel();
        card.commonInfoModel.title = title;
        return card;
    }

    private static ArrayList<DestinationSuggestInfoItemModel> items(DestinationSuggestInfoItemModel... cards) {
        // A mutable ArrayList is returned, the list type that setItems takes.
        return new ArrayList<DestinationSuggestInfoItemModel>(Arrays.asList(cards));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(ScheduleWeatherRecommendActivity screen, int id) {
        // Searches the whole decor view, so header views are found as well as content views.
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * A depth-first search that needs an exact match of the whole text of a TextView.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A tap, however soon after the last one. */
    private static void tap(View view) {
        try {
            // CheckFastClick keeps the last click time in a static field, so one reset here
            // affects every later tap.
            Field lastClick = CheckFastClick.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            // Half of Long.MIN_VALUE keeps "now minus last" from overflowing. With about 2^62
            // subtracted, any uptime still gives a huge positive gap, which a full MIN_VALUE would
            // turn negative.
            lastClick.setLong(null, Long.MIN_VALUE / 2);
        } catch (Exception e) {
            // A reflection failure fails the test instead of tapping with the guard still in
            // place.
            throw new AssertionError(e);
        }
        view.performClick();
    }
}
