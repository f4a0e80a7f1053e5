/*
 * Holds one URL, empty by default; TravelHotelInformationModel creates it eagerly.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The booking of a hotel card: its order page.
 */
public class HotelBookingInformationModel implements Serializable {
    public String orderDetailUrl = "";
}
