/*
 * A check-in voucher built from its note, hotel and booking parts; each part starts as a fresh
 * empty model, so readers reach its fields without null checks.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

public class CheckInVoucherInformationModel implements Serializable {
    public CheckInVoucherNoteInformationModel noteModel = new CheckInVoucherNoteInformationModel();
    public CheckInVoucherHotelInformationModel hotelInfoModel = new CheckInVoucherHotelInformationModel();
    public CheckInVoucherBookingInformationModel bookingInfoModel = new CheckInVoucherBookingInformationModel();
}
