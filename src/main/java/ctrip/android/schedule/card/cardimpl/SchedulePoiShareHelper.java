/*
 * Builds a ticket card's share title by reading the product name through the ticket trip and
 * scenic spot models; a null link in that chain throws.
 */
package ctrip.android.schedule.card.cardimpl;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * The share title of a ticket card (9): the scenic spot.
 */
public class SchedulePoiShareHelper {

    public static String makeTitle(TravelOrderInformationModel model) {
        return model.ticketTripInfoModel.scenicSpotInfoModel.productName;
    }
}
