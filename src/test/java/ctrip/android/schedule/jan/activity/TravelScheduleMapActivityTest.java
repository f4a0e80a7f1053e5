/*
 * Drives the domestic AMap trip map in Robolectric against one day of three sight cards: one in
 * Shanghai and two in Hangzhou. The tests check the markers, the bottom card pager, the camera and
 * the nearby-place flow. Each test opens the screen through open(), which routes through
 * HostActivity, then pumps frames() so the map draws and animates before anything is read. The map
 * and its marker manager are private fields reached by reflection, and markers are found by the
 * object they carry and by their title. The tap, popup and text helpers come from the overseas
 * test.
 */
package ctrip.android.schedule.jan.activity;

import static ctrip.android.schedule.jan.activity.TravelScheduleMapOverseaActivityTest.click;
import static ctrip.android.schedule.jan.activity.TravelScheduleMapOverseaActivityTest.forgetEarlierTaps;
import static ctrip.android.schedule.jan.activity.TravelScheduleMapOverseaActivityTest.placeDeviceAt;
import static ctrip.android.schedule.jan.activity.TravelScheduleMapOverseaActivityTest.popup;
import static ctrip.android.schedule.jan.activity.TravelScheduleMapOverseaActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.map.TravelMarkerManager;
import ctrip.android.schedule.map.TravelMapItem;
import ctrip.business.server.ScheduleServer;

@RunWith(RobolectricTestRunner.class)
public class TravelScheduleMapActivityTest {
    /**
     * Three sight cards on one day in time order: index 0 is in Shanghai at latitude 31.24, and
     * indices 1 and 2 are in Hangzhou at 30.2587 and 30.2418. Pager index checks below rely on
     * this order.
     */
    private static final String DAY_IN_TWO_CITIES = "[{\"smartTripID\": 500001, \"businessType\": 9, \"subBizType\": 902, \"itemName\": \"外滩\","
            + " \"departDate\": \"20271105090000\", \"arriveCityName\": \"上海\","
            + " \"locationInfoModel\": {\"latitude\": \"31.2400\", \"longitude\": \"121.4900\"}},"
            + " {\"smartTripID\": 500002, \"businessType\": 9, \"subBizType\": 902, \"itemName\": \"断桥\","
            + " \"departDate\": \"20271105140000\", \"arriveCityName\": \"杭州\","
            + " \"locationInfoModel\": {\"latitude\": \"30.2587\", \"longitude\": \"120.1517\"}},"
            + " {\"smartTripID\": 500003, \"businessType\": 9, \"subBizType\": 902, \"itemName\": \"灵隐寺\","
            + " \"departDate\": \"20271105160000\", \"arriveCityName\": \"杭州\","
            + " \"locationInfoModel\": {\"latitude\": \"30.2418\", \"longitude\": \"120.1017\"}}]";

    @Before
    public void signInInHangzhouAndForgetEarlierTaps() throws Exception {
        // Signs in with this day's cards, so the screen opened later has them to show.
        Host.signIn("amap_user", DAY_IN_TWO_CITIES);
        // Resets the shared static last-click time, so the first tap of this test is not taken for
        // a repeat of a tap from an earlier test.
        forgetEarlierTaps();
        // A fix a little north of the first Hangzhou card (30.2741 against 30.2587), so the
        // located city is Hangzhou, not Shanghai.
        placeDeviceAt(30.2741, 120.1551);
    }

    @Test
    public void threeCardsAreThreeMarkersAndTheLocatedCityIsInFocus() throws Exception {
        TravelScheduleMapActivity screen = open();
        // The focused card's marker is raised to z-index 999, and 断桥 is the first card in the
        // located city.
        assertEquals(999f, shown(screen, TravelMapItem.class, "断桥").getZIndex(), 0);
        // Index 1 is 断桥, the second card of the day.
        assertEquals(1, pager(screen).getCurrentItem());
        double latitude = map(screen).getCameraPosition().target.latitude;
        // The camera is in Hangzhou: both Hangzhou cards, at 30.2418 and 30.2587, lie in this
        // band, while Shanghai at 31.24 lies far outside it.
        assertTrue(latitude > 30.24 && latitude < 30.26);
        // At the starting zoom only the Hangzhou markers are on screen; after zooming out, the
        // Shanghai marker is counted too.
        zoomOut(screen);
        assertEquals(3, shown(screen, TravelMapItem.class).size());
    }

    @Test
    public void withLocationDeniedTheFirstCardsCityIsInFocus() throws Exception {
        // The permission is denied before opening, so the screen's own permission request is
        // recorded and can be answered below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TravelScheduleMapActivity screen = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Answers the recorded request as denied, passing back its own request code so the
        // activity can match it.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        frames(screen);
        // With no location, the camera falls back to the first card, 外滩 in Shanghai at 31.24,
        // within 0.01.
        assertEquals(31.24, map(screen).getCameraPosition().target.latitude, 0.01);
    }

    @Test
    public void tappingAMarkerSelectsItAndShowsItsWindowAndNothingNearbyIsSaid() throws Exception {
        TravelScheduleMapActivity screen = open();
        // Calls the marker manager's click handler directly, as the map would on a tap.
        markers(screen).onMarkerClick(shown(screen, TravelMapItem.class, "灵隐寺"));
        frames(screen);
        // 灵隐寺 is the third card, so the pager follows to index 2.
        assertEquals(2, pager(screen).getCurrentItem());
        assertEquals(999f, shown(screen, TravelMapItem.class, "灵隐寺").getZIndex(), 0);
        assertEquals("灵隐寺", text(popup().getContentView(), R.id.marker_info_title));

        // The sight button searches for sights near the selected card; here the toast says none
        // were found.
        click(popup().getContentView().findViewById(R.id.ly_btn_sight));
        assertEquals("没有找到附近的景点", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNearbyMarkerShowsItsPlaceAndThePlaceIsAddedToTheDay() throws Exception {
        TravelScheduleMapActivity screen = open();
        // 外滩 is off screen at the Hangzhou view, so the map is zoomed out before its marker is
        // looked up.
        zoomOut(screen);
        markers(screen).onMarkerClick(shown(screen, TravelMapItem.class, "外滩"));
        frames(screen);
        click(popup().getContentView().findViewById(R.id.ly_btn_sight));
        frames(screen);
        // Two nearby places come back for 外滩 and appear as place markers beside the trip markers.
        assertEquals(2, shown(screen, RecommendPoiModel.class).size());

        markers(screen).onMarkerClick(shown(screen, RecommendPoiModel.class, "豫园"));
        frames(screen);
        assertEquals("豫园", text(popup().getContentView(), R.id.poi_card_name));
        // Tapping the place window opens the detail card as a dialog fragment under the tag looked
        // up next.
        click(popup().getContentView());
        DialogFragment detail = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("travel_nearby_card_fragment");
        click(detail.getView().findViewById(R.id.travel_jan_add_poi));
        // The added place becomes a fourth card and a fourth trip marker, and it leaves the nearby
        // set, so only one place marker remains.
        assertEquals(4, pager(screen).getAdapter().getCount());
        zoomOut(screen);
        assertEquals(4, shown(screen, TravelMapItem.class).size());
        assertEquals(1, shown(screen, RecommendPoiModel.class).size());
    }

    @Test
    public void aPlaceCardThatTheSystemRecreatesStillAddsItsPlace() throws Exception {
        TravelScheduleMapActivity screen = open();
        RecommendPoiModel place = new RecommendPoiModel();
        place.poiId = 7102;
        place.poiType = 1;
        place.name = "豫园";
        FragmentManager fragments = screen.getSupportFragmentManager();
        // The card is built with the activity as both callbacks, plus the place and the day, then
        // shown and idled so its state can be saved.
        DialogFragment shown = new TravelScheduleBaseMapActivity.MapPoiDetailFragment(screen, screen, place, "20271105000000");
        shown.show(fragments, "travel_nearby_card_fragment");
        Loopers.idle();
        // The no-argument constructor is the one Android uses when it recreates a fragment; this
        // instance gets only the saved state, so adding must work without the objects passed to
        // the first instance.
        DialogFragment recreated = new TravelScheduleBaseMapActivity.MapPoiDetailFragment();
        recreated.setInitialSavedState(fragments.saveFragmentInstanceState(shown));
        // The first instance is dismissed before the recreated one is shown under the same tag.
        shown.dismiss();
        recreated.show(fragments, "travel_nearby_card_fragment");
        Loopers.idle();
        click(recreated.getView().findViewById(R.id.travel_jan_add_poi));
        boolean added = false;
        // Reads the user's cards from the backend, so the check holds however the recreated card
        // reached it.
        for (TravelOrderInformationModel card : ((UserTravelListSearchResponse) ScheduleServer.getInstance()
                .handle("amap_user", new UserTravelListSearchRequest())).travelOrderList) {
            added |= "豫园".equals(card.itemName);
        }
        assertTrue(added);
    }

    @Test
    public void openingTheCardZoomsInAndClosingItZoomsOut() throws Exception {
        TravelScheduleMapActivity screen = open();
        // The zoom is truncated to a whole level, and the card tap must add exactly 2 to it.
        int zoom = (int) map(screen).getCameraPosition().zoom;
        View card = pager(screen).getChildAt(0);
        click(card);
        frames(screen);
        assertEquals(zoom + 2, map(screen).getCameraPosition().zoom, 0.01);

        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        card.getLocationInWindow(at);
        View root = screen.findViewById(R.id.card_out_layout);
        // A downward drag that starts 10 px below the card's top and moves 110 px further down
        // before release; it closes the card and brings the zoom back.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, at[1] + 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, at[1] + 120, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, at[1] + 120, 0));
        frames(screen);
        assertEquals(zoom, map(screen).getCameraPosition().zoom, 0.01);
    }

    /** Started by its class with the route's extras, as the README says, after the map has drawn. */
    private static TravelScheduleMapActivity open() {
        Bundle params = new Bundle();
        params.putString("TRAVELDAY_TIME", "20271105000000");
        // HostActivity receives the screen's class name and params and starts that screen; the
        // intent it starts is captured below, so the real extras are used.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_SCREEN, TravelScheduleMapActivity.class.getName())
                .putExtra(HostActivity.EXTRA_PARAMS, params);
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        Loopers.idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        // setup() runs the lifecycle to resumed and visible, so the decor view has a size before
        // frames() draws it.
        TravelScheduleMapActivity screen = Robolectric.buildActivity(TravelScheduleMapActivity.class, started).setup().get();
        // One second of queued work lets the loading the screen posted finish before the first
        // frames.
        Loopers.idleFor(1000);
        frames(screen);
        return screen;
    }

    /** Lets the map draw a few frames, as the display does: it loads and animates on them. */
    private static void frames(TravelScheduleMapActivity screen) {
        View root = screen.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            // Needs a laid-out window, because createBitmap rejects a width or height of zero.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            Loopers.idleFor(600);
        }
    }

    private static TravelMarkerManager markers(TravelScheduleMapActivity screen) throws Exception {
        // Private field read by reflection; renaming it breaks every test that taps a marker.
        Field field = TravelScheduleMapActivity.class.getDeclaredField("mTravelListMarkers");
        field.setAccessible(true);
        return (TravelMarkerManager) field.get(screen);
    }

    /** The markers on the map's screen, as AMap holds them, that carry a trip or a place of the kind. */
    private static List<Marker> shown(TravelScheduleMapActivity screen, Class<?> kind) throws Exception {
        List<Marker> shown = new ArrayList<Marker>();
        // Only markers the map counts as on screen are returned, so off-screen cards are missing
        // until zoomOut.
        for (Marker marker : map(screen).getMapScreenMarkers()) {
            // The carried object separates trip markers (TravelMapItem) from nearby-place markers
            // (RecommendPoiModel); a marker with a null object matches neither.
            if (kind.isInstance(marker.getObject())) {
                shown.add(marker);
            }
        }
        return shown;
    }

    private static Marker shown(TravelScheduleMapActivity screen, Class<?> kind, String title) throws Exception {
        for (Marker marker : shown(screen, kind)) {
            // The first marker with that title wins; if none matches, the test fails instead of
            // getting null.
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** Zooms the map out so that both cities are on its screen. */
    private static void zoomOut(TravelScheduleMapActivity screen) throws Exception {
        // Level 6 is wide enough for Shanghai and Hangzhou, about one degree of latitude apart.
        map(screen).moveCamera(CameraUpdateFactory.zoomTo(6));
        frames(screen);
    }

    private static AMap map(TravelScheduleMapActivity screen) throws Exception {
        Field field = TravelScheduleMapActivity.class.getDeclaredField("mAMap");
        field.setAccessible(true);
        return (AMap) field.get(screen);
    }

    private static ViewPager pager(TravelScheduleMapActivity screen) {
        return (ViewPager) screen.findViewById(R.id.bottom_vp);
    }
}
