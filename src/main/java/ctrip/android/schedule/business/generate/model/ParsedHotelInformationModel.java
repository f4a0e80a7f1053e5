/*
 * All fields start at 0 or empty, so a field left unset reads as 0 or empty text rather than null.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A hotel booking read from a text: the hotel, its address and image, and the stay
 * (check-in and check-out as "yyyyMMddHHmmss").
 */
public class ParsedHotelInformationModel implements Serializable {
    public long hotelId = 0;
    public String hotelName = "";
    public String address = "";
    public String image = "";
    public String checkInDate = "";
    public String checkOutDate = "";
}
