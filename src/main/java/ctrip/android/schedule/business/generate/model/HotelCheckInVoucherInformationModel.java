/*
 * Pairs a smartTripId with a voucher model that is created with the instance, so it starts
 * non-null.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The check-in voucher of one hotel card.
 */
public class HotelCheckInVoucherInformationModel implements Serializable {
    public long smartTripId = 0;
    public CheckInVoucherInformationModel checkInVoucherModel = new CheckInVoucherInformationModel();
}
