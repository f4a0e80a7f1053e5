/*
 * Places the hotel parts into a real add-card activity opened through Host, and checks that each
 * path ends by adding a card to the backend or by closing on the SMS tab. show() places dialog
 * fragments as dialogs and other fragments into the calendar container, both under the tag "part",
 * so dialogView() and the removal checks can find them. Bookings reach a part as a serialized
 * ParsedHotelInformationModel argument. added() follows the intent the panel starts to the stored
 * card through its smartTripID.
 */
package ctrip.android.schedule.jan.activity.addcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.ParsedHotelInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.fragment.CTSAddCardHotelDialog;
import ctrip.android.schedule.jan.fragment.ScheduleAddCardHotelDialog;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleAddCardItemForHotelFragment;
import ctrip.android.schedule.util.preference.SchedulePreference;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.server.ScheduleServer;

/**
 * The add-card panel's hotel parts of the newer version, put into the panel as their code
 * expects: the favourite hotels' tab and the two panels of a hotel booking read from a text.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCardHotelPartsTest {
    private static final String USER = "hotel_parts_user";
    /** Hotel cards of 501 (twice) and, kept last, one of 803 known by its name only. */
    private static final String CARDS = "[{\"businessType\": 3, \"itemName\": \"Hotel du Louvre\", \"hotelInfoModel\": {\"hotelID\": 501},"
            + " \"departDate\": \"20990301150000\", \"arriveCityId\": 192, \"arriveCityName\": \"Paris\"},"
            + " {\"businessType\": 4, \"itemName\": \"Louvre\", \"hotelInfoModel\": {\"hotelID\": 501}, \"departDate\": \"20990305150000\"},"
            + " {\"businessType\": 3, \"itemName\": \"杭州西湖国宾馆\", \"departDate\": \"20990310150000\"}]";

    @Before
    public void signIn() {
        Host.signIn(USER, CARDS);
    }

    @Test
    public void aFavouriteHotelOfTheTabEndsAsACardOnTheDaysPicked() throws Exception {
        ScheduleAddCardActivity panel = panelWith(new ScheduleAddCardItemForHotelFragment());
        ListView list = (ListView) panel.findViewById(R.id.hotel_tab_list);
        // A city header and a title row come first, then one row per hotel. The two 501 cards give
        // a single row, and the name-only hotel, kept last in the cards, is listed first.
        assertEquals(Arrays.asList("Paris", "最近收藏的酒店", "杭州西湖国宾馆", "Hotel du Louvre"), rows(list));

        // Row 2 is 杭州西湖国宾馆; performItemClick takes the child view, its position and its id.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Loopers.idleFor(600);
        Host.click(panel.findViewById(R.id.hotel_clear));
        Loopers.idleFor(600);
        // Next month, then days 15 and 17 for check-in and check-out.
        Host.click(panel.findViewById(R.id.calendar_next));
        Host.tapText(panel, "15");
        Host.tapText(panel, "17");
        Host.click(panel.findViewById(R.id.calendar_ok));
        Loopers.idle();

        TravelOrderInformationModel card = added(panel);
        assertEquals(803, card.hotelInfoModel.hotelID);
        // In these yyyyMMddHHmmss values, substring(6, 8) is the day of the month.
        assertEquals("15", card.departDate.substring(6, 8));
        assertEquals("17", card.arriveDate.substring(6, 8));
    }

    @Test
    public void aFailedFetchOffersARetryThatLoadsTheFavourites() {
        ScheduleAddCardActivity panel = Host.open(ScheduleAddCardActivity.class, "ctsJan/add_card", new Bundle());
        // An empty user id while the tab is shown makes its fetch fail. The id is restored before
        // the retry tap, so the second fetch succeeds.
        BusinessController.setAttribute(CacheKeyEnum.user_id, "");
        show(panel, new ScheduleAddCardItemForHotelFragment());
        BusinessController.setAttribute(CacheKeyEnum.user_id, USER);
        ListView list = (ListView) panel.findViewById(R.id.hotel_tab_list);
        assertEquals(Arrays.asList("Paris", panel.getString(R.string.schedule_load_failed_retry)), rows(list));

        Host.click(list.getChildAt(1));
        Loopers.idle();
        // After the retry: header, title and the two hotel rows.
        assertEquals(4, rows(list).size());
    }

    @Test
    public void aTabMadeWithoutListenerListsTheFavouritesWhileTheirNewsFlagIsSet() {
        // The flag is set before the tab exists, so it is in place when the tab loads.
        SchedulePreference.getInstance().setBoolean("HAS_TIRP_HOTEL_COLLECTION", true);
        ScheduleAddCardActivity panel = panelWith(new ScheduleAddCardItemForHotelFragment());
        assertEquals(4, rows((ListView) panel.findViewById(R.id.hotel_tab_list)).size());
    }

    @Test
    public void theDialogOfAReadBookingAddsItAsACard() throws Exception {
        ScheduleAddCardActivity panel = panelWith(booking(CTSAddCardHotelDialog.newInstance(), 803));
        // correct_text accepts the reading, and the card takes the booking's check-in value as
        // departDate.
        Host.click(dialogView(panel, R.id.correct_text));
        Loopers.idle();
        assertEquals("20990401150000", added(panel).departDate);
    }

    @Test
    public void thePanelOfAReadBookingAddsItAsACard() throws Exception {
        ScheduleAddCardActivity panel = panelWith(booking(ScheduleAddCardHotelDialog.newInstance(), 501));
        Host.click(panel.findViewById(R.id.btn_confirm));
        Loopers.idle();
        assertEquals(501, added(panel).hotelInfoModel.hotelID);
    }

    @Test
    public void aWrongReadingClosesEitherPanelOnTheSmsTab() {
        ScheduleAddCardActivity panel = panelWith(booking(ScheduleAddCardHotelDialog.newInstance(), 501));
        Host.click(panel.findViewById(R.id.btn_error));
        Loopers.idle();
        // Either wrong-reading button switches the panel's pager to index 5 and removes the part.
        assertEquals(5, ((ViewPager) panel.findViewById(R.id.schedule_addcard_viewpager)).getCurrentItem());
        assertNull(panel.getSupportFragmentManager().findFragmentByTag("part"));

        panel = panelWith(booking(CTSAddCardHotelDialog.newInstance(), 803));
        Host.click(dialogView(panel, R.id.error_text));
        Loopers.idle();
        assertEquals(5, ((ViewPager) panel.findViewById(R.id.schedule_addcard_viewpager)).getCurrentItem());
        assertNull(panel.getSupportFragmentManager().findFragmentByTag("part"));
    }

    private static ScheduleAddCardActivity panelWith(Fragment part) {
        ScheduleAddCardActivity panel = Host.open(ScheduleAddCardActivity.class, "ctsJan/add_card", new Bundle());
        show(panel, part);
        return panel;
    }

    /** As a dialog, or into the panel's overlay container. */
    private static void show(ScheduleAddCardActivity panel, Fragment part) {
        // A dialog part is shown as a dialog, so getDialog() exists for dialogView().
        if (part instanceof DialogFragment) {
            ((DialogFragment) part).show(panel.getSupportFragmentManager(), "part");
        } else {
            panel.getSupportFragmentManager().beginTransaction().add(R.id.calendar_container, part, "part").commit();
        }
        Loopers.idleFor(600);
    }

    private static View dialogView(ScheduleAddCardActivity panel, int id) {
        // A dialog part's buttons live in its dialog's window, not among the activity's views.
        return ((DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("part")).getDialog().findViewById(id);
    }

    /**
     * Both dialog types read the booking under CTS_TAG_DATE; the dates are fixed and only the
     * hotel id varies.
     */
    private static Fragment booking(Fragment part, long hotelId) {
        ParsedHotelInformationModel hotel = new ParsedHotelInformationModel();
        hotel.hotelId = hotelId;
        hotel.checkInDate = "20990401150000";
        hotel.checkOutDate = "20990403120000";
        Bundle args = new Bundle();
        args.putSerializable(CTSAddCardHotelDialog.CTS_TAG_DATE, hotel);
        part.setArguments(args);
        return part;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Takes only the first line of each row, and only rows the ListView has laid out as
            // children; every child must be a TextView.
            rows.add(((TextView) list.getChildAt(i)).getText().toString().split("\n")[0]);
        }
        return rows;
    }

    /** The card that the panel sent the home screen to, from the backend's store; the panel closes. */
    private static TravelOrderInformationModel added(ScheduleAddCardActivity panel) throws Exception {
        // When it finishes, the panel starts the home screen to locate the new card. Its
        // smartTripID extra, default 0, finds that card in the backend.
        Intent home = shadowOf(panel).getNextStartedActivity();
        assertEquals(HostActivity.ACTION_LOCATE_CARD, home.getAction());
        assertTrue(panel.isFinishing());
        for (TravelOrderInformationModel card : ((UserTravelListSearchResponse) ScheduleServer.getInstance()
                .handle(USER, new UserTravelListSearchRequest())).travelOrderList) {
            if (card.smartTripID == home.getLongExtra("smartTripID", 0)) {
                return card;
            }
        }
        throw new AssertionError("no card " + home.getExtras());
    }
}
