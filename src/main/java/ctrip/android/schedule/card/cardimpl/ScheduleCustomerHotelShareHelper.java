/*
 * Expects customizedHotelInfoModel to be set, because hotelName is read from it directly with no
 * null check.
 */
package ctrip.android.schedule.card.cardimpl;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * The share title of a typed-in hotel card (21/2101): the hotel as the user typed it.
 */
public class ScheduleCustomerHotelShareHelper {

    public static String makeTitle(TravelOrderInformationModel model) {
        return model.customizedHotelInfoModel.hotelName;
    }
}
