/*
 * Tests the import of phone calendar events into trip cards. Before each test it fixes the default
 * time zone to Asia/Shanghai, signs in a user, grants READ_CALENDAR and inserts two calendars with
 * events in next month through the CalendarContract provider. The zone is restored afterwards.
 * Each test reaches the import screen the way the settings panel does, picks a date range in the
 * calendar fragment, toggles account rows and confirms, then reads the cards back from
 * ScheduleServer. The helpers at and day both work from the shared month field, so the days used
 * in the fixtures and in the assertions refer to the same month and zone.
 */
package ctrip.android.schedule.jan.activity.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.activity.ScheduleSetActivity;
import ctrip.business.server.ScheduleServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleLoadCalendarActivityTest {
    private static final String USER = "calendar_user";
    /**
     * The JVM-wide default zone at setup, put back in restoreZone so other tests are not left on
     * Shanghai time.
     */
    private TimeZone zone;
    /**
     * Now plus one month. It is set in the Before method ahead of any event insert, and at()
     * clones it rather than changing it.
     */
    private Calendar month;

    @Before
    public void fillThePhonesCalendar() {
        zone = TimeZone.getDefault();
        // Shanghai is UTC+8, that is 480 minutes, the offset assertCard expects on every card.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Host.signIn(USER, "[]");
        // With the permission granted here, open() goes straight to the import screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        // Mail account: a flight on the 10th from 08:00 to 10:20, and a daily event from the 13th
        // with COUNT=3, so it falls on the 13th, 14th and 15th.
        long mail = calendar("me@mail.example", "com.example.mail");
        event(mail, "MU5101", at(10, 8, 0), at(10, 10, 20), null, false, "虹桥T2");
        event(mail, "晨跑", at(13, 7, 0), null, "FREQ=DAILY;COUNT=3", false, null);
        long phone = calendar("Phone", "LOCAL");
        // The all-day event is stored at UTC midnight of the 9th and lasts two days of 86400000
        // ms, covering the 9th and 10th; midnight UTC is 08:00 in Shanghai, so its card runs from
        // the 9th 080000 to the 10th 235959.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 9);
        event(phone, "故宫", utc.getTimeInMillis(), utc.getTimeInMillis() + 2 * 86400000L, null, true, "故宫博物院");
        // An event on the 20th that falls outside the 8 to 14 range but inside the 20 to 21 range
        // of the second test.
        event(phone, "复诊", at(20, 15, 0), at(20, 16, 0), null, false, null);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void eventsOfTwoAccountsInTheRangeEndAsCardsAndTheHomeOpensOnTheFirst() throws Exception {
        ScheduleLoadCalendarActivity screen = open();
        ListView accounts = (ListView) screen.findViewById(R.id.lv_calendar_types);
        // The accounts are listed in the order they were inserted, mail first, and both start
        // selected with the icon shown.
        assertEquals(2, accounts.getCount());
        assertEquals("me@mail.example", text(accounts.getChildAt(0), R.id.tv_calendar_name));
        assertEquals("Phone", text(accounts.getChildAt(1), R.id.tv_calendar_name));
        assertTrue(accounts.getChildAt(0).findViewById(R.id.v_calendar_icon).isShown());
        // Tapping a row twice deselects it and then selects it again, so both accounts are
        // selected for the import.
        tapRow(accounts, 0);
        assertFalse(accounts.getChildAt(0).findViewById(R.id.v_calendar_icon).isShown());
        tapRow(accounts, 0);
        assertTrue(accounts.getChildAt(0).findViewById(R.id.v_calendar_icon).isShown());

        // After the switch, the calendar fragment is up, and calendar_next moves it to next month.
        click(screen.findViewById(R.id.care_switch));
        click(screen.findViewById(R.id.calendar_next));
        pickRange(screen, "8", "14");
        // The chosen range is shown as two yyyy/MM/dd dates joined by a dash.
        assertEquals(day(8, "yyyy/MM/dd") + "-" + day(14, "yyyy/MM/dd"), text(screen.getWindow().getDecorView(), R.id.tv_date));
        assertTrue(screen.findViewById(R.id.tv_conflict_hint).isShown());

        click(screen.findViewById(R.id.btn_ok));
        List<TravelOrderInformationModel> cards = cards();
        // Trace for 8 to 14: the all-day event (9th to 10th), the flight (10th), and the daily
        // event on the 13th and 14th give four cards; its occurrence on the 15th and the event on
        // the 20th fall outside.
        assertEquals(4, cards.size());
        // The cards come back sorted by start time, so the all-day event is first.
        assertCard(cards.get(0), "故宫", day(9, "yyyyMMdd") + "080000", day(10, "yyyyMMdd") + "235959");
        assertEquals("故宫博物院", cards.get(0).departAddress);
        assertCard(cards.get(1), "MU5101", day(10, "yyyyMMdd") + "080000", day(10, "yyyyMMdd") + "102000");
        // Recurring events have no end, only a 30-minute duration, so they end at 07:30.
        assertCard(cards.get(2), "晨跑", day(13, "yyyyMMdd") + "070000", day(13, "yyyyMMdd") + "073000");
        assertCard(cards.get(3), "晨跑", day(14, "yyyyMMdd") + "070000", day(14, "yyyyMMdd") + "073000");
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HostActivity.ACTION_LOCATE_CARD, home.getAction());
        // The host is opened on the first card, the earliest one.
        assertEquals(cards.get(0).smartTripID, home.getLongExtra("smartTripID", 0));
    }

    @Test
    public void noRangeNoEventsNoAccountAndAFailedImportGiveTheCodesJumpAndToasts() throws Exception {
        ScheduleLoadCalendarActivity screen = open();
        // Confirming with no range chosen yet starts the host with CLEAR_TOP and imports nothing.
        click(screen.findViewById(R.id.btn_ok));
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        click(screen.findViewById(R.id.care_switch));
        click(screen.findViewById(R.id.calendar_next));
        // Range 24 to 25 holds no events, so the hint is hidden and confirming shows the date hint
        // toast.
        pickRange(screen, "24", "25");
        assertFalse(screen.findViewById(R.id.tv_conflict_hint).isShown());
        click(screen.findViewById(R.id.btn_ok));
        assertEquals(screen.getString(R.string.ctsch_calendar_date_hint), ShadowToast.getTextOfLatestToast());

        // The calendar is reopened by tapping the date text, this time with no month step.
        click(screen.findViewById(R.id.tv_date));
        pickRange(screen, "20", "21");
        assertTrue(screen.findViewById(R.id.tv_conflict_hint).isShown());
        ListView accounts = (ListView) screen.findViewById(R.id.lv_calendar_types);
        // Deselecting the phone account leaves only the mail account, which has nothing on the
        // 20th or 21st, so the no-events toast shows.
        tapRow(accounts, 1);
        click(screen.findViewById(R.id.btn_ok));
        assertEquals(screen.getString(R.string.ctsch_calendar_no_events_hint), ShadowToast.getTextOfLatestToast());
        // With both accounts deselected, the no-account toast shows instead.
        tapRow(accounts, 0);
        click(screen.findViewById(R.id.btn_ok));
        assertEquals(screen.getString(R.string.ctsch_calendar_no_type_hint), ShadowToast.getTextOfLatestToast());

        tapRow(accounts, 1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With the network turned off only for this one confirm, the import fails with a toast. It
        // is restored right after so later code has a network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(screen.findViewById(R.id.btn_ok));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(ShadowToast.showedToast("导入失败请重试"));
        assertEquals(0, cards().size());
        // The intent started at the first confirm was already taken above, so null means the
        // failed import started nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** The import screen as the settings panel opens it (READ_CALENDAR already granted). */
    private static ScheduleLoadCalendarActivity open() {
        Bundle params = new Bundle();
        params.putString("filter_count", "0");
        ScheduleSetActivity panel = Host.openScheduleSet(params);
        Loopers.idle();
        panel.findViewById(R.id.btn_schedule_load).performClick();
        Intent started = shadowOf(panel).getNextStartedActivity();
        assertEquals(ScheduleLoadCalendarActivity.class.getName(), started.getComponent().getClassName());
        ScheduleLoadCalendarActivity screen = Robolectric.buildActivity(ScheduleLoadCalendarActivity.class, started).setup().get();
        Loopers.idle();
        return screen;
    }

    private static void pickRange(ScheduleLoadCalendarActivity screen, String first, String last) {
        // The calendar fragment must already be showing; the day numbers are looked up only inside
        // the day grid, so other text such as "8" elsewhere is not hit.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase"));
        click(Host.findText(screen.findViewById(R.id.calendar_day_grid), first));
        click(Host.findText(screen.findViewById(R.id.calendar_day_grid), last));
        click(screen.findViewById(R.id.calendar_ok));
        Loopers.idleFor(400);
    }

    private static void tapRow(ListView list, int position) {
        // Uses the row's position as its id as well.
        list.performItemClick(list.getChildAt(position), position, position);
        Loopers.idle();
    }

    private static void click(View view) {
        view.performClick();
        Loopers.idle();
    }

    private static List<TravelOrderInformationModel> cards() throws Exception {
        return ((UserTravelListSearchResponse) ScheduleServer.getInstance().handle(USER, new UserTravelListSearchRequest())).travelOrderList;
    }

    /**
     * 15 is the business type every imported card carries; the dates are compared as the full
     * yyyyMMddHHmmss strings.
     */
    private static void assertCard(TravelOrderInformationModel card, String title, String begin, String end) {
        assertEquals(15, card.businessType);
        assertEquals(title, card.itemName);
        assertEquals(begin, card.departDate);
        assertEquals(end, card.arriveDate);
        assertEquals(480, card.departTimeZone);
    }

    private long at(int day, int hour, int minute) {
        // Cloned so month stays unchanged. Seconds and milliseconds are zeroed so times are whole
        // minutes in the default zone set before the test.
        Calendar time = (Calendar) month.clone();
        time.set(Calendar.DAY_OF_MONTH, day);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private String day(int day, String pattern) {
        // Locale.US keeps the digits ASCII, so the string matches what the screen prints and
        // stores.
        return new SimpleDateFormat(pattern, Locale.US).format(at(day, 0, 0));
    }

    private static long calendar(String name, String type) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, type);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        // The new calendar's row id is parsed from the URI the provider returns, and the events
        // refer to it.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, values));
    }

    /**
     * end is null for recurring events, which take their length from rrule and a duration instead.
     */
    private static void event(long calendarId, String title, long start, Long end, String rrule, boolean allDay, String place) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.RRULE, rrule);
        // Recurring events get a 30-minute DURATION in place of DTEND, which is what gives the
        // 07:30 end in the cards.
        values.put(CalendarContract.Events.DURATION, rrule != null ? "PT30M" : null);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_LOCATION, place);
        // All-day events use UTC, the rest Shanghai time, which gives the 08:00 start traced in
        // the setup.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? "UTC" : "Asia/Shanghai");
        Uri added = RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        assertNotNull(added);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
