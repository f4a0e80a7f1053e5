/*
 * Response of the calendar import. The id starts at 0 and the card list starts empty rather than
 * null, so readers can iterate the list without a check.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * The cards that the import made, and the id of the one to show first (the earliest).
 */
public class AddSmartTripForCalendarResponse {
    public long smartTripID = 0;
    public ArrayList<TravelOrderInformationModel> travelOrderList = new ArrayList<TravelOrderInformationModel>();
}
