/*
 * Holds the booked hotel's id, contact and room details, the order amount and pages, with the
 * booking model created with the instance so it is never null on a new object.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The hotel part of a hotel card.
 */
public class TravelHotelInformationModel implements Serializable {
    public long hotelID = 0;
    public String hotelAddress = "";
    public String phoneNumber = "";
    public String roomName = "";
    public int roomCount = 0;
    /** Non-zero when the hotel order has a check-in voucher. */
    public int checkInVoucherFlag = 0;
    public String displayAmount = "";
    /** The booking page, with "[idate]" and "[odate]" for check-in and check-out (yyyyMMdd). */
    public String rebookingUrl = "";
    public HotelBookingInformationModel hotelBookingInfoModel = new HotelBookingInformationModel();
}
