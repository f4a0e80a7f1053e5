/*
 * The title is the card's itemName unchanged.
 */
package ctrip.android.schedule.card.cardimpl;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * The share title of a hotel card (3/4): the hotel.
 */
public class ScheduleHotelShareHelper {

    public static String makeTitle(TravelOrderInformationModel model) {
        return model.itemName;
    }
}
