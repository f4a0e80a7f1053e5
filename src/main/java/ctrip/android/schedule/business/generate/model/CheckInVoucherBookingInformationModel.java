/*
 * Booking part of a check-in voucher; every field, counts and dates included, is a display string
 * that starts empty, so nothing is parsed here.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

public class CheckInVoucherBookingInformationModel implements Serializable {
    public String guestName = "";
    public String guestCount = "";
    public String checkInDate = "";
    public String checkOutDate = "";
    public String roomType = "";
    public String roomCount = "";
    public String breakfast = "";
}
