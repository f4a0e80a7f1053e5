/*
 * Drives the overseas trip map, whose map is a web page in a WebView, against a Paris stay made of
 * a hotel spanning several days and three sights. Tests play the page's side by calling the mapDAO
 * JavaScript bridge through page(). They read the screen's calls back to the page as the last
 * javascript: URL it loaded. Every bridge call and click is followed by 600 ms of looper time, so
 * posted work finishes before assertions run. The static helpers at the end (fast-click reset, GPS
 * fix, click, popup, text, backend cards) are shared with the AMap map test.
 */
package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ctrip.android.host.Host;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.constants.CardSubBizType;
import ctrip.android.schedule.map.TravelMapHelper;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.business.bus.Bus;
import ctrip.business.server.ScheduleServer;

@RunWith(RobolectricTestRunner.class)
public class TravelScheduleMapOverseaActivityTest {
    /**
     * Only cards whose span covers the tested day are shown: the hotel and two sights. 凡尔赛宫 falls
     * on another day and is left out, which makes three. The hotel sorts first (index 0) and 巴黎圣母院
     * last (index 2).
     */
    static final String PARIS_DAY = "[{\"smartTripID\": 400001, \"businessType\": 9, \"subBizType\": 902, \"itemName\": \"埃菲尔铁塔\","
            + " \"departDate\": \"20271003100000\", \"arriveDate\": \"20271003235959\", \"arriveCityName\": \"巴黎\","
            + " \"locationInfoModel\": {\"latitude\": \"48.8584\", \"longitude\": \"2.2945\"}},"
            + " {\"smartTripID\": 400002, \"businessType\": 3, \"subBizType\": 3, \"itemName\": \"卢浮宫酒店\","
            + " \"departDate\": \"20271002150000\", \"arriveDate\": \"20271005120000\", \"arriveCityName\": \"巴黎\","
            + " \"hotelInfoModel\": {\"hotelAddress\": \"Place André Malraux, 75001 Paris\"},"
            + " \"locationInfoModel\": {\"latitude\": \"48.8631\", \"longitude\": \"2.3356\"}},"
            + " {\"smartTripID\": 400003, \"businessType\": 9, \"subBizType\": 902, \"itemName\": \"巴黎圣母院\","
            + " \"departDate\": \"20271003170000\", \"arriveDate\": \"20271003235959\", \"arriveCityName\": \"巴黎\","
            + " \"locationInfoModel\": {\"latitude\": \"48.8530\", \"longitude\": \"2.3499\"}},"
            + " {\"smartTripID\": 400004, \"businessType\": 9, \"subBizType\": 902, \"itemName\": \"凡尔赛宫\","
            + " \"departDate\": \"20271004100000\", \"arriveDate\": \"20271004235959\", \"arriveCityName\": \"巴黎\","
            + " \"locationInfoModel\": {\"latitude\": \"48.8049\", \"longitude\": \"2.1204\"}}]";
    /**
     * The day the screen is opened on, passed as TRAVELDAY_TIME; an added card's departDate must
     * equal it.
     */
    private static final String DAY = "20271003000000";

    @Before
    public void signInAndForgetEarlierTaps() throws Exception {
        Host.signIn("map_user", PARIS_DAY);
        forgetEarlierTaps();
    }

    @Test
    public void theDaysThreeCardsAreMarkersAndCardsWithTheForcedOneInFocus() throws Exception {
        Bundle params = new Bundle();
        params.putString("TRAVELDAY_TIME", DAY);
        // force_pos chooses the card in focus; here it is the last of the three.
        params.putInt("force_pos", 2);
        TravelScheduleMapOverseaActivity screen = Host.open(TravelScheduleMapOverseaActivity.class, "ctsJan/jmp_map_oversea", params);
        // Plays the page's load callback before the bridge is asked for data.
        page(screen, "onMapLoaded");
        Loopers.idleFor(600);

        assertEquals(3, page(screen, "getDataSize"));
        assertEquals(48.8631, page(screen, "getItemLat", 0));
        // Index 2 is 巴黎圣母院 at 2.3499, and index 0 is the hotel at 48.8631.
        assertEquals(2.3499, page(screen, "getItemLon", 2));
        assertEquals(999, page(screen, "getMarkerzIndex", 2));
        // Hotel cards get the hotel icon, served from the app's assets through a file URL; the
        // final assertion checks that this asset exists.
        assertEquals("file:///android_asset/ico_map_small_coordinate_hotel.png", page(screen, "getMarkerIcon", 0));
        // The span covers the three cards: smallest latitude 48.853 (巴黎圣母院, 48.8530 printed by
        // Java), smallest longitude 2.2945 (埃菲尔铁塔), largest latitude 48.8631 (hotel), largest
        // longitude 2.3499. The rest of the call is not checked.
        assertTrue(lastPageCall(screen).startsWith("javascript:zoomToSpan(48.853,2.2945,48.8631,2.3499"));
        assertEquals(3, pager(screen).getAdapter().getCount());
        assertEquals(2, pager(screen).getCurrentItem());
        // Asked over the bus, the screen reports itself as the overseas map.
        assertEquals(Boolean.TRUE, Bus.callData(screen, "ctsJan/is_map_oversea_activity"));
        assertTrue(screen.getAssets().open("ico_map_small_coordinate_hotel.png").read() >= 0);
    }

    @Test
    public void aDayWithoutCardsClosesTheScreen() {
        Bundle params = new Bundle();
        // A day that none of the cards covers, so the screen finishes as soon as it opens.
        params.putString("TRAVELDAY_TIME", "20271009000000");
        assertTrue(Host.open(TravelScheduleMapOverseaActivity.class, "ctsJan/jmp_map_oversea", params).isFinishing());
    }

    @Test
    public void withoutADayTheBackButtonStillCloses() {
        // With no intent there is no day, so the card list is handed to TravelMapHelper directly
        // and the screen still has cards to build from.
        TravelMapHelper.setCurrentTravelScheduleList(serverCards());
        TravelScheduleMapOverseaActivity screen = Robolectric.buildActivity(TravelScheduleMapOverseaActivity.class).setup().get();
        click(screen.findViewById(R.id.btn_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingAMarkerSelectsItTurnsThePagerAndShowsItsWindowOnceCentred() throws Exception {
        TravelScheduleMapOverseaActivity screen = open();
        // Simulates the page reporting a tap on marker 2; the screen selects it, then asks the
        // page for the screen's latitude span before centring.
        page(screen, "onMarkerClicked", 2);
        assertEquals(2, pager(screen).getCurrentItem());
        assertEquals(999, page(screen, "getMarkerzIndex", 2));
        assertEquals("javascript:screenDistance2Lat()", lastPageCall(screen));

        // The page answers with latitudes 48.91 and 48.82. The screen then centres at the marker's
        // longitude, slightly south of its 48.8530, so the test only checks the 48.84 prefix.
        page(screen, "onScreenDistance2Lat", 48.91, 48.82);
        assertTrue(lastPageCall(screen).matches("javascript:setMapCenter\\(48\\.84\\d*,2\\.3499\\)"));
        // Once the page reports that the centre has moved, the marker window opens with the card's
        // name.
        page(screen, "onMapCenterChanged", 48.85, 2.3499);
        assertEquals("巴黎圣母院", text(popup().getContentView(), R.id.marker_info_title));
    }

    @Test
    public void aNearbyPlaceFromTheBackendBecomesACardOfTheDay() throws Exception {
        TravelScheduleMapOverseaActivity screen = openWindowOfTheHotel();
        // The entertainment button fetches places near the hotel; two come back, the first at
        // 48.8541.
        click(popup().getContentView().findViewById(R.id.ly_btn_entertainment));
        assertEquals(2, page(screen, "getAroundPoiMarkerSize"));
        assertEquals(48.8541, page(screen, "getAroundPoiMarkerLat", 0));

        page(screen, "onAroundPoiMarkerClicked", 0);
        // The page's answer for place 0; its last pair is the place's own position, 48.8541 and
        // 2.3326, and the place window opens from it.
        page(screen, "onMapingScreenLocation", 0, 48.87, 2.36, 48.84, 2.30, 48.8541, 2.3326);
        assertEquals("花神咖啡馆", text(popup().getContentView(), R.id.poi_card_name));
        click(popup().getContentView());
        DialogFragment detail = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("travel_nearby_card_fragment");
        // About 1.0 km from the hotel: 0.009 degrees of latitude is about 1.0 km, and 0.003
        // degrees of longitude at this latitude about 0.22 km. Together that is about 1.02 km,
        // shown to one decimal.
        assertEquals("距卢浮宫酒店 1.0公里", text(detail.getView(), R.id.travel_jan_poi_distance));
        click(detail.getView().findViewById(R.id.travel_jan_add_poi));

        // The added card takes the day and the day's city. The screen reloads to four cards with
        // the new one at index 1, one nearby marker is left, and the pager goes back to the first
        // card.
        TravelOrderInformationModel added = addedCard();
        assertEquals("花神咖啡馆", added.itemName);
        assertEquals(CardSubBizType.POI_DINING, added.subBizType);
        assertEquals(DAY, added.departDate);
        assertEquals("48.8541", added.locationInfoModel.latitude);
        assertEquals("巴黎", added.arriveCityName);
        assertEquals(4, page(screen, "getDataSize"));
        assertEquals(1, page(screen, "getAroundPoiMarkerSize"));
        assertEquals(48.8541, page(screen, "getItemLat", 1));
        assertEquals(4, pager(screen).getAdapter().getCount());
        assertEquals(0, pager(screen).getCurrentItem());
    }

    @Test
    public void theRouteButtonOffersNavigationFromHereToTheCard() {
        // The fix is placed before opening, so it is available when the screen starts.
        placeDeviceAt(48.8566, 2.3522);
        TravelScheduleMapOverseaActivity screen = open();

        click(pager(screen).getChildAt(0).findViewById(R.id.iv_btn_navigation));
        // The tap starts a chooser; its wrapped intent is a geo view of card 0, the hotel, with
        // the device's fix in the from extra.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent geo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertTrue(geo.getDataString().startsWith("geo:48.8631,2.3356?q="));
        assertEquals("48.8566,2.3522", geo.getStringExtra("from"));
    }

    @Test
    public void backClosesTheScreenWithItsExitAnimation() {
        TravelScheduleMapOverseaActivity screen = open();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // Compared as a raw resource id.
        assertEquals(0x7f040043, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }

    /**
     * Sets a static field, hence the null receiver.
     */
    static void forgetEarlierTaps() throws Exception {
        Field lastClick = CheckFastClick.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Halving Long.MIN_VALUE keeps the current time minus this value within long range; with
        // MIN_VALUE itself that difference would overflow to a negative number.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    /** A GPS fix there, with the location permission granted. */
    static void placeDeviceAt(double latitude, double longitude) {
        // The permission is granted before the fix, so a screen that checks it finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // Becomes the last known GPS location and is delivered to any listener already registered.
        shadowOf(manager).simulateLocation(here);
    }

    private static TravelScheduleMapOverseaActivity open() {
        Bundle params = new Bundle();
        params.putString("TRAVELDAY_TIME", DAY);
        TravelScheduleMapOverseaActivity screen = Host.open(TravelScheduleMapOverseaActivity.class, "ctsJan/jmp_map_oversea", params);
        // The load callback runs before returning, so every test starts after the map has loaded.
        page(screen, "onMapLoaded");
        Loopers.idleFor(600);
        return screen;
    }

    /** The hotel (the day's first card) selected and its window shown, as the page answers. */
    private static TravelScheduleMapOverseaActivity openWindowOfTheHotel() {
        TravelScheduleMapOverseaActivity screen = open();
        page(screen, "onMarkerClicked", 0);
        // Reports the map centred on the hotel's own position, which opens its window without the
        // latitude-span step.
        page(screen, "onMapCenterChanged", 48.8631, 2.3356);
        return screen;
    }

    /** Calls the mapDAO bridge as the map page does. */
    private static Object page(TravelScheduleMapOverseaActivity screen, String name, Object... args) {
        // The bridge registered as mapDAO on the map WebView. Methods are matched by name only, so
        // for an overloaded name the first one getMethods returns is used, in no fixed order.
        Object bridge = shadowOf((android.webkit.WebView) screen.findViewById(R.id.wv_map_holder)).getJavascriptInterface("mapDAO");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                try {
                    method.setAccessible(true);
                    Object answer = method.invoke(bridge, args);
                    Loopers.idleFor(600);
                    return answer;
                } catch (Exception e) {
                    // Any failure, including an exception thrown inside the bridge method, ends
                    // the test as an assertion error.
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    private static String lastPageCall(TravelScheduleMapOverseaActivity screen) {
        // The screen talks to the page by loading javascript: URLs, so the last loaded URL is its
        // latest call.
        return shadowOf((android.webkit.WebView) screen.findViewById(R.id.wv_map_holder)).getLastLoadedUrl();
    }

    static PopupWindow popup() {
        // The latest popup the application has seen; the assertion stops a closed window from
        // passing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static ViewPager pager(TravelScheduleMapOverseaActivity screen) {
        return (ViewPager) screen.findViewById(R.id.vp_travel_map);
    }

    static java.util.List<TravelOrderInformationModel> serverCards() {
        try {
            // Asks the backend directly for map_user's cards, independent of any screen.
            return ((UserTravelListSearchResponse) ScheduleServer.getInstance()
                    .handle("map_user", new UserTravelListSearchRequest())).travelOrderList;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The card that the screen added, as the backend keeps it. */
    static TravelOrderInformationModel addedCard() {
        for (TravelOrderInformationModel card : serverCards()) {
            // The seeded ids stop at 400004, so a larger id must belong to the card the screen
            // added.
            if (card.smartTripID > 400004) {
                return card;
            }
        }
        throw new AssertionError("no card added");
    }

    static void click(View view) {
        // performClick calls the listener without touch events; the idle then lets posted work
        // finish.
        view.performClick();
        Loopers.idleFor(600);
    }

    static String text(View parent, int id) {
        // The cast fails if the view with that id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
