package ctrip.android.schedule.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

@RunWith(RobolectricTestRunner.class)
public class TravelMapHelperTest {

    @Test
    public void aDayHoldsTheCardsThatRunThroughItAndANewCardGoesInByItsTime() {
        TravelOrderInformationModel stay = card("酒店", "20271002150000", "20271005120000");
        TravelOrderInformationModel morning = card("早", "20271003090000", "");
        TravelOrderInformationModel evening = card("晚", "20271003190000", "20271003235959");
        TravelOrderInformationModel nextDay = card("次日", "20271004090000", "");
        List<TravelOrderInformationModel> day = TravelMapHelper.getTravelListOfDay(Arrays.asList(stay, morning, evening, nextDay), "20271003000000");
        assertEquals(Arrays.asList(stay, morning, evening), day);

        ArrayList<TravelOrderInformationModel> list = new ArrayList<TravelOrderInformationModel>(day);
        ArrayList<TravelMapItem> points = TravelMapHelper.travelModelLists2markLists(list);
        TravelOrderInformationModel noon = card("午", "20271003120000", "");
        TravelMapHelper.insertTravelCardToList(noon, list, points);
        assertEquals(Arrays.asList(stay, morning, noon, evening), list);
        assertEquals(noon, points.get(2).getTravelModel());
    }

    private static TravelOrderInformationModel card(String name, String depart, String arrive) {
        TravelOrderInformationModel card = new TravelOrderInformationModel();
        card.itemName = name;
        card.departDate = depart;
        card.arriveDate = arrive;
        return card;
    }
}
