/*
 * Robolectric tests that drive the hotel search screen through its city field, hotel suggestions,
 * hotel panel, calendar and back key, then check the card stored on the in-process ScheduleServer
 * and the screen started afterward. Every test first signs in the same user with an empty card
 * list, so serverCards sees only what that test added. The type, tap and click helpers each idle
 * the main looper for a second after acting. That lets text-triggered searches, fragment
 * transactions and server calls finish before the next step or assertion, so the tests never wait
 * on their own.
 */
package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.base.logical.component.controler.CitySelectController;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.server.ScheduleServer;
import ctrip.viewcache.system.LoadCacheBean;

@RunWith(RobolectricTestRunner.class)
public class ScheduleHotelSearchActivityTest {
    /**
     * One user name shared by signIn, serverCards and the user_id restored in
     * aRefusedAddShowsTheErrorAndTheCalendarStays. All three must match or the server lookups read
     * another user's list.
     */
    private static final String USER = "hotel_user";

    @Before
    public void signIn() {
        // The "[]" card list starts each test empty, which the single-card check in onlyCard and
        // the isEmpty checks depend on.
        Host.signIn(USER, "[]");
    }

    @Test
    public void aCityTypedAndPickedFromTheResultsMovesTheFocusToTheHotelField() {
        ScheduleHotelSearchActivity screen = open();
        // Typing a city opens the results panel, which must show both the overseas section header
        // and the English name before a city is picked.
        type(screen, R.id.city, "东京");
        assertTrue(screen.findViewById(R.id.city_clear_view).isShown());
        assertNotNull(Host.findText(screen.findViewById(R.id.city_clear_view), "海外城市"));
        assertNotNull(Host.findText(screen.findViewById(R.id.city_clear_view), "Tokyo"));
        // Tapping the city row closes the panel, fills the field with the plain name and hands
        // focus to the hotel field.
        tap(screen, "东京");
        assertTrue(screen.findViewById(R.id.hotel_name).hasFocus());
        assertFalse(screen.findViewById(R.id.city_clear_view).isShown());
        assertEquals("东京", text(screen.findViewById(R.id.city)));
        assertTrue(screen.findViewById(R.id.hotel_search_container).isShown());
    }

    @Test
    public void aTappedSectionHeaderOfTheResultsPicksNoCity() {
        ScheduleHotelSearchActivity screen = open();
        type(screen, R.id.city, "杭州");
        // A tap on the section header's text instead of a city row must leave the panel open and
        // the focus on the city field.
        tap(screen, "国内城市");
        assertTrue(screen.findViewById(R.id.city_clear_view).isShown());
        assertTrue(screen.findViewById(R.id.city).hasFocus());
    }

    @Test
    public void theScreenComesBackWhenTheSystemRecreatesIt() {
        // setup() runs the activity to resumed, and recreate() destroys and rebuilds it as a
        // configuration change would. The idle then runs whatever the new instance posted.
        ActivityController<ScheduleHotelSearchActivity> screen = Robolectric.buildActivity(ScheduleHotelSearchActivity.class).setup();
        screen.recreate();
        Loopers.idle();
        assertTrue(screen.get().findViewById(R.id.city).isShown());
    }

    @Test
    public void aHotelPanelThatTheSystemRecreatesClosesOnItsButton() {
        ActivityController<ScheduleHotelSearchActivity> screen = Robolectric.buildActivity(ScheduleHotelSearchActivity.class).setup();
        pickCity(screen.get(), "杭州");
        type(screen.get(), R.id.hotel_name, "西湖");
        // The hotel panel is opened before recreation. After it, the panel's clear button must
        // still dismiss the restored dialog, so its listener has to be reattached on restore.
        tap(screen.get(), "杭州西湖国宾馆");
        screen.recreate();
        Loopers.idle();
        click(screen.get().findViewById(R.id.hotel_clear));
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("ScheduleAddSearchCityDialog"));
    }

    @Test
    public void aHotelPickedFromTheSuggestionsEndsAsACardAndTheHomeScreenShowsIt() {
        ScheduleHotelSearchActivity screen = open();
        pickCity(screen, "杭州");
        type(screen, R.id.hotel_name, "西湖");
        assertNotNull(Host.findText(screen.findViewById(R.id.hotel_search_container), "西湖/北山路"));
        tap(screen, "杭州西湖国宾馆");
        // Tapping a suggestion opens the panel with the hotel's address, and hotel_clear is the
        // panel's action that moves on to the calendar.
        assertNotNull(Host.findText(screen.findViewById(R.id.hotel_search_pop_container), "杭州市西湖区杨公堤18号"));
        click(screen.findViewById(R.id.hotel_clear));
        pickDays(screen, "15", "17");
        click(screen.findViewById(R.id.calendar_ok));

        TravelOrderInformationModel card = onlyCard();
        assertEquals(3, card.businessType);
        assertEquals(803, card.hotelInfoModel.hotelID);
        assertEquals("杭州西湖国宾馆", card.itemName);
        assertEquals(17, card.arriveCityId);
        // The substring at 6..8 of the stored yyyyMMddHHmmss string is the day. For
        // "20990601100000" it gives "01".
        assertEquals("15", card.departDate.substring(6, 8));
        assertEquals("17", card.arriveDate.substring(6, 8));
        // The home intent carries the new card's smartTripID, so the home screen can locate it.
        Intent home = nextScreen(screen);
        assertEquals(HostActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HostActivity.ACTION_LOCATE_CARD, home.getAction());
        assertEquals(card.smartTripID, home.getLongExtra("smartTripID", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTypedHotelGoesStraightToTheCalendarAndEndsAsACard() {
        ScheduleHotelSearchActivity screen = open();
        pickCity(screen, "东京");
        type(screen, R.id.hotel_name, "Sakura Inn");
        // The by-name row's label joins the city and the typed text, here "东京" + "Sakura Inn".
        // Tapping it skips the panel and opens the calendar directly.
        tap(screen, screen.getString(R.string.schedule_hotel_search_by_name, "东京Sakura Inn"));
        pickDays(screen, "20", "23");
        click(screen.findViewById(R.id.calendar_ok));

        TravelOrderInformationModel card = onlyCard();
        assertEquals(21, card.businessType);
        assertEquals(2101, card.subBizType);
        // The card keeps the typed name without the city prefix and takes its city id and name
        // from the picked city.
        assertEquals("Sakura Inn", card.itemName);
        assertEquals(228, card.arriveCityId);
        assertEquals("东京", card.arriveCityName);
        assertEquals(HostActivity.ACTION_LOCATE_CARD, nextScreen(screen).getAction());
    }

    @Test
    public void anUnknownCityOrHotelGivesWhatTheCodeGives() {
        ScheduleHotelSearchActivity screen = open();
        type(screen, R.id.city, "火星");
        assertNotNull(Host.findText(screen.findViewById(R.id.city_clear_view), "没有找到相关城市"));
        // Clicking the hotel field moves focus off the city field, whose search still shows the
        // no-match row.
        click(screen.findViewById(R.id.hotel_name));
        type(screen, R.id.hotel_name, "火星饭店");
        tap(screen, screen.getString(R.string.schedule_hotel_search_by_name, "火星饭店"));
        // With no resolvable city, the by-name row only toasts and must not open the calendar.
        assertEquals(screen.getString(R.string.schedule_hotel_city_not_supported, "火星"), ShadowToast.getTextOfLatestToast());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));

        pickCity(screen, "北京");
        type(screen, R.id.hotel_name, "长城");
        View hotels = screen.findViewById(R.id.hotel_search_container);
        assertNotNull(Host.findText(hotels, screen.getString(R.string.schedule_hotel_search_by_name, "北京长城")));
        // Suggestions are filtered by keyword, so a hotel of the same city without the keyword
        // must not be listed.
        assertNull(Host.findText(hotels, "北京饭店"));
        assertTrue(serverCards().isEmpty());
    }

    @Test
    public void aHotelNameEditedToAnotherOfTheSameLengthIsSearchedAgain() {
        ScheduleHotelSearchActivity screen = open();
        pickCity(screen, "北京");
        // Both keywords have two characters. The second search must run on the changed content,
        // and no stale result from "饭店" may remain.
        type(screen, R.id.hotel_name, "饭店");
        type(screen, R.id.hotel_name, "国际");
        View hotels = screen.findViewById(R.id.hotel_search_container);
        assertNotNull(Host.findText(hotels, "北京国际饭店"));
        assertNull(Host.findText(hotels, "北京饭店"));
    }

    @Test
    public void aRefusedAddShowsTheErrorAndTheCalendarStays() {
        ScheduleHotelSearchActivity screen = open();
        openTheCalendarOf(screen, "北京", "北京", "北京国际饭店");
        pickDays(screen, "15", "16");
        // An empty user_id makes the add refused. The click already idled, so the request ran
        // before the id is restored on the next line.
        BusinessController.setAttribute(CacheKeyEnum.user_id, "");
        click(screen.findViewById(R.id.calendar_ok));
        BusinessController.setAttribute(CacheKeyEnum.user_id, USER);

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase").isVisible());
        assertFalse(screen.isFinishing());
        assertTrue(serverCards().isEmpty());
    }

    @Test
    public void backClosesTheCalendarThenTheDialogThenTheScreenAndCancelCloses() {
        ScheduleHotelSearchActivity screen = open();
        openTheCalendarOf(screen, "北京", "饭店", "北京饭店");
        // Back first pops the calendar and leaves the hotel dialog visible, the second back
        // dismisses the dialog, and only the third back finishes the screen.
        Host.back(screen);
        Loopers.idleFor(1000);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("ScheduleAddSearchCityDialog").isVisible());
        Host.back(screen);
        Loopers.idleFor(1000);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleAddSearchCityDialog"));
        assertFalse(screen.isFinishing());
        // No idle follows this back, so finishing must happen inside the back call itself.
        Host.back(screen);
        assertTrue(screen.isFinishing());

        ScheduleHotelSearchActivity other = open();
        click(other.findViewById(R.id.cancel_select_text));
        assertTrue(other.isFinishing());
    }

    @Test
    public void aPickedCityHeadsTheHistoryOfItsTabNextTime() {
        ScheduleHotelSearchActivity screen = open();
        pickCity(screen, "东京");
        ScheduleHotelSearchActivity next = open();
        // The history section is absent on the default tab and appears only on the overseas tab,
        // where the picked city now sits.
        assertNull(Host.findText(next.findViewById(R.id.city_picker_container), "历史选择"));
        tap(next, "海外");
        View picker = next.findViewById(R.id.city_picker_container);
        assertNotNull(Host.findText(picker, "历史选择"));
        // The history entry is labelled with the city and its country, yet picking it fills the
        // field with the plain city name.
        tap(next, "东京，日本");
        assertEquals("东京", text(next.findViewById(R.id.city)));
        assertTrue(next.findViewById(R.id.hotel_name).hasFocus());
    }

    @Test
    public void aCityDataUpdateIsShownWhileItRunsAndOffersItsNewCities() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        CitySelectController updater = CitySelectController.getInstance();
        // The same argument is passed to start, success and failure, so each call refers to one
        // update run. Opening the screen while the run is active posts the progress notification
        // under a fixed id.
        updater.startIncrementalUpdate(4128);
        ScheduleHotelSearchActivity screen = open();
        Notification updating = shadowOf(notifications).getNotification(90474023);
        assertEquals("城市数据更新中…", shadowOf(updating).getContentText().toString());

        // Success with a count of 5 removes the notification and shows a tip dialog quoting that
        // count. Accepting it sets ctripCityCount to -1.
        updater.incrementalUpdateSuccess(4128, 5);
        Loopers.idle();
        assertNull(shadowOf(notifications).getNotification(90474023));
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag_dialog_increment_tip");
        assertNotNull(Host.findText(dialog.getDialog().getWindow().getDecorView(), "新增5个城市，是否立即更新城市列表？"));
        Host.click(Host.findText(dialog.getDialog().getWindow().getDecorView(), "立即更新"));
        Loopers.idle();
        assertEquals(-1, LoadCacheBean.getInstance().ctripCityCount);

        updater.startIncrementalUpdate(4128);
        ScheduleHotelSearchActivity failing = open();
        updater.incrementalUpdateFailed(4128);
        // On failure the notification text is replaced. Idling past three seconds then removes it,
        // and the failure must not close the screen.
        assertEquals("城市数据更新失败", shadowOf(shadowOf(notifications).getNotification(90474023)).getContentText().toString());
        Loopers.idleFor(3100);
        assertNull(shadowOf(notifications).getNotification(90474023));
        assertFalse(failing.isFinishing());
    }

    @Test
    public void theCityUpdateNoticeCarriesAnImmutableIntent() {
        CitySelectController.getInstance().startIncrementalUpdate(4128);
        open();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent intent = shadowOf(notifications).getNotification(90474023).contentIntent;
        // The test checks only the FLAG_IMMUTABLE bit of the notification's content intent,
        // whatever other flags it carries.
        assertTrue((shadowOf(intent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    private static ScheduleHotelSearchActivity open() {
        return Host.openScreen(ScheduleHotelSearchActivity.class);
    }

    private static void pickCity(ScheduleHotelSearchActivity screen, String city) {
        type(screen, R.id.city, city);
        // Types the city and then taps the first view found with that same text.
        tap(screen, city);
    }

    /** Picks the city and the hotel suggested for the keyword, then its panel's action. */
    private static void openTheCalendarOf(ScheduleHotelSearchActivity screen, String city, String keyword, String hotel) {
        pickCity(screen, city);
        type(screen, R.id.hotel_name, keyword);
        tap(screen, hotel);
        click(screen.findViewById(R.id.hotel_clear));
    }

    /** Check-in and check-out days of next month. */
    private static void pickDays(ScheduleHotelSearchActivity screen, String in, String out) {
        click(screen.findViewById(R.id.calendar_next));
        click(Host.findText(screen.findViewById(R.id.calendar_day_grid), in));
        click(Host.findText(screen.findViewById(R.id.calendar_day_grid), out));
    }

    private static void type(Activity screen, int field, String words) {
        TextView view = (TextView) screen.findViewById(field);
        // Focus is requested before setText so the listeners tied to the focused field see the
        // change. The one-second idle runs any search the text change posted.
        view.requestFocus();
        view.setText(words);
        Loopers.idleFor(1000);
    }

    private static void tap(Activity screen, String text) {
        View view = Host.findText(screen.getWindow().getDecorView(), text);
        // The failure message names the text that no view showed.
        assertNotNull("no " + text, view);
        click(view);
    }

    private static void click(View view) {
        Host.click(view);
        Loopers.idleFor(1000);
    }

    /** The next screen that the activity started (the permission request aside). */
    private static Intent nextScreen(Activity screen) {
        Intent started;
        // The loop body is empty because the condition does the work. It drains started intents
        // that have no component, such as the permission request, and stops at the first explicit
        // one or when the queue is empty.
        while ((started = shadowOf(screen).getNextStartedActivity()) != null && started.getComponent() == null) {
        }
        assertNotNull(started);
        return started;
    }

    private static TravelOrderInformationModel onlyCard() {
        List<TravelOrderInformationModel> cards = serverCards();
        assertEquals(1, cards.size());
        return cards.get(0);
    }

    private static List<TravelOrderInformationModel> serverCards() {
        try {
            // Reads the user's cards straight from the in-process server, so the assertions see
            // what was stored and not what the screen shows. Any exception becomes an
            // AssertionError so the helper needs no throws clause.
            return ((UserTravelListSearchResponse) ScheduleServer.getInstance().handle(USER, new UserTravelListSearchRequest())).travelOrderList;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
