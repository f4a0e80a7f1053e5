/*
 * Holds the spot's name and address; TravelTicketTripInformationModel creates it eagerly.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A scenic spot of a ticket card.
 */
public class ScenicSpotInformationModel implements Serializable {
    public String productName = "";
    public String address = "";
}
