/*
 * Tests the hotel check-in voucher screen against the test backend. Each test signs a user in with
 * CARDS, opens the screen through its route with a trip id, and reads the shown values from the
 * voucher's label/value rows. The screen shows one of three panes: content, loading or the
 * failed/retry view. Which one appears depends on the card, the cached voucher list and the
 * simulated connectivity.
 */
package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.host.Host;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.sender.cachebean.HotelCheckInVoucherCacheBean;

@RunWith(RobolectricTestRunner.class)
public class ScheduleCheckInVoucherActivityTest {
    /**
     * Three cards: 7001 is a hotel order with checkInVoucherFlag 1, 7002 has businessType 4 and
     * flag 2, and 7003 has no hotelInfoModel at all, so there is no voucher to show.
     */
    private static final String CARDS = "["
            + "{\"smartTripID\": 7001, \"businessType\": 3, \"subBizType\": 3, \"orderID\": 42, \"itemName\": \"Hotel du Louvre\","
            + " \"departDate\": \"20990503150000\", \"arriveDate\": \"20990506120000\", \"passengerName\": \"ZHANG/SAN, LI/SI\","
            + " \"hotelInfoModel\": {\"hotelID\": 501, \"roomName\": \"Superior Double\", \"roomCount\": 1, \"checkInVoucherFlag\": 1}},"
            + "{\"smartTripID\": 7002, \"businessType\": 4, \"itemName\": \"Park Hotel Tokyo\","
            + " \"departDate\": \"20990510150000\", \"arriveDate\": \"20990512110000\", \"passengerName\": \"LI/SI\","
            + " \"hotelInfoModel\": {\"hotelID\": 601, \"hotelAddress\": \"Shimbashi, Tokyo\", \"checkInVoucherFlag\": 2}},"
            + "{\"smartTripID\": 7003, \"businessType\": 3, \"itemName\": \"No voucher\","
            + " \"departDate\": \"20990520150000\", \"arriveDate\": \"20990521110000\"}]";

    @Test
    public void eachHotelCardShowsTheVoucherThatTheBackendComputes() {
        Host.signIn("voucher_user", CARDS);
        ScheduleCheckInVoucherActivity first = open(7001);
        assertTrue(first.findViewById(R.id.layout_content).isShown());
        assertEquals("Hotel du Louvre", value(first, R.id.layout_voucher_hotel_name));
        assertEquals("42", value(first, R.id.layout_voucher_order_no));
        // The fax, address and breakfast values are not in the card, so they can only come from
        // the backend's voucher answer.
        assertEquals("+33 1 44 58 38 01", value(first, R.id.layout_voucher_fax));
        assertEquals("Place André Malraux, 75001 Paris", value(first, R.id.layout_voucher_address));
        // The card's passengerName lists two guests, and the screen shows 2.
        assertEquals("2", value(first, R.id.layout_voucher_guest_count));
        // The check-in date is the date part of departDate 20990503150000.
        assertEquals("2099-05-03", value(first, R.id.layout_voucher_checkin));
        assertEquals("Superior Double", value(first, R.id.layout_voucher_room_type));
        assertEquals("Breakfast for 2", value(first, R.id.layout_voucher_breakfast));
        assertTrue(first.findViewById(R.id.tv_voucher_note).isShown());

        first.findViewById(R.id.back_btn).performClick();
        assertTrue(first.isFinishing());
    }

    @Test
    public void withoutNetworkTheRetryViewShowsAndRetryLoadsTheVoucher() {
        Host.signIn("voucher_user", CARDS);
        Host.callRoute(null, null);
        // Emptying the cached voucher list forces the screen to fetch, so the missing network is
        // actually hit.
        HotelCheckInVoucherCacheBean.getInstance().clearCheckInVoucherList();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScheduleCheckInVoucherActivity screen = open(7002);
        assertTrue(screen.findViewById(R.id.layout_failed).isShown());
        assertFalse(screen.findViewById(R.id.layout_content).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.findViewById(R.id.layout_failed).performClick();
        // The click only switches to loading; the fetch runs when the loopers are drained on the
        // next line.
        assertTrue(screen.findViewById(R.id.layout_loading).isShown());
        Loopers.idle();
        assertEquals("Park Hotel Tokyo", value(screen, R.id.layout_voucher_hotel_name));
    }

    @Test
    public void aCardWithoutAVoucherEndsOnTheRetryView() {
        Host.signIn("voucher_user", CARDS);
        // Card 7003 has no hotel info, so the screen goes straight to retry and does not stay on
        // loading.
        ScheduleCheckInVoucherActivity screen = open(7003);
        assertTrue(screen.findViewById(R.id.layout_failed).isShown());
        assertFalse(screen.findViewById(R.id.layout_loading).isShown());
    }

    @Test
    public void aUserWithNoVoucherHotelGetsTheRetryView() {
        // The substring starts at the 7003 card and runs to the end of CARDS, closing "]"
        // included, so this user's list holds only the card without a voucher.
        Host.signIn("no_voucher_user", "[" + CARDS.substring(CARDS.indexOf("{\"smartTripID\": 7003")));
        ScheduleCheckInVoucherActivity screen = open(7003);
        assertTrue(screen.findViewById(R.id.layout_failed).isShown());
        assertFalse(screen.findViewById(R.id.layout_loading).isShown());
    }

    private static ScheduleCheckInVoucherActivity open(long smartTripId) {
        Bundle params = new Bundle();
        // The route reads the trip id as a long under "DATE_KEY".
        params.putLong("DATE_KEY", smartTripId);
        return Host.open(ScheduleCheckInVoucherActivity.class, "ctsJan/jmp_checkin_voucher", params);
    }

    private static String value(ScheduleCheckInVoucherActivity screen, int id) {
        // Each voucher item is a LinearLayout whose second child holds the value. The item must be
        // visible before its text is read, so a hidden row fails instead of giving a stale text.
        LinearLayout item = (LinearLayout) screen.findViewById(id);
        assertEquals(View.VISIBLE, item.getVisibility());
        return ((TextView) item.getChildAt(1)).getText().toString();
    }
}
