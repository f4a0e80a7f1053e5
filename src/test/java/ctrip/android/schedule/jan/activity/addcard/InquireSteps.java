/*
 * Helpers that the flight and train search tests share: they drive the date calendar, read the top
 * rows of a city view and fetch a saved card from the backend. pickDate pages the date field's
 * calendar forward to the target month, taps the day and confirms it. It returns that day as
 * yyyyMMdd so tests can append a time and compare it with a card's dates. card skips the UI and
 * asks ScheduleServer for the user's list, so it shows what an add actually stored.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ctrip.android.host.Host;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.business.server.ScheduleServer;

/** Steps that the flight, train and hotel search tests share. */
class InquireSteps {

    /** Opens the calendar from the date field and picks the day that many days ahead; its "yyyyMMdd". */
    static String pickDate(Activity screen, int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        screen.findViewById(R.id.schedule_search_date).performClick();
        Loopers.idle();
        // The pattern must give exactly the calendar's title text, for example "2099年3月" with no
        // zero before the month. The loop below compares the two strings, so any other format
        // would never match.
        String month = new SimpleDateFormat("yyyy年M月", Locale.US).format(day.getTime());
        // The loop only clicks forward and stops only when the titles match, so the target month
        // must be the one shown or a later one.
        while (!month.equals(((TextView) screen.findViewById(R.id.calendar_month_title)).getText().toString())) {
            screen.findViewById(R.id.calendar_next).performClick();
        }
        // This taps the day number as plain text, for example "5" for the fifth, in the month that
        // is now on screen.
        Host.tapText(screen, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        screen.findViewById(R.id.calendar_ok).performClick();
        Loopers.idle();
        // The time of day is not part of the result. Callers append one, such as "123000" for
        // 12:30:00, to build a card's yyyyMMddHHmmss value.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
    }

    /** The texts of the first rows of a city view: group titles, and each row's first city. */
    static String firstRows(View cityView, int count) {
        // The city view must hold its ListView as its first child; any other layout fails this
        // cast.
        ListView list = (ListView) ((ViewGroup) cityView).getChildAt(0);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Rows are built from the adapter with no view to reuse, so rows below the visible
            // area can be read as well.
            View row = list.getAdapter().getView(i, null, list);
            // A row that is itself a TextView is a group title. Any other row is a group whose
            // first child holds its first city.
            rows.append(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0))).getText()).append(' ');
        }
        // Each text is followed by a space, and trim drops the last one, giving for example "热门车站
        // 北京南".
        return rows.toString().trim();
    }

    /** The user's card of that name (a flight, a train, a hotel) in the backend's store. */
    static TravelOrderInformationModel card(String userId, String itemName) throws Exception {
        UserTravelListSearchResponse list = (UserTravelListSearchResponse) ScheduleServer.getInstance()
                .handle(userId, new UserTravelListSearchRequest());
        // If several cards share the name, the first one in the store's order is returned.
        for (TravelOrderInformationModel card : list.travelOrderList) {
            if (itemName.equals(card.itemName)) {
                return card;
            }
        }
        // When no card matches, the AssertionError fails the calling test instead of returning
        // null.
        throw new AssertionError("no card " + itemName);
    }
}
