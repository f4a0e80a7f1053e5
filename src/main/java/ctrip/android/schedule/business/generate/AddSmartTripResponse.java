/*
 * Response of adding a card; travelOrderModel has no default and stays null until the response
 * fills it.
 */
package ctrip.android.schedule.business.generate;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * The card that the server made: its new id and the whole card.
 */
public class AddSmartTripResponse {
    public long smartTripID = 0;
    public TravelOrderInformationModel travelOrderModel;
}
