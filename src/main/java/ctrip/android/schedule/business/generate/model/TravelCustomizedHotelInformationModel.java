/*
 * Holds only a typed hotel name, with no id, address or order fields.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The hotel of a hotel card that the user typed in (21/2101).
 */
public class TravelCustomizedHotelInformationModel implements Serializable {
    public String hotelName = "";
}
