/*
 * Response holding one model per voucher found, in a list that starts empty rather than null.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.HotelCheckInVoucherInformationModel;

public class HotelCheckInVoucherSearchResponse {
    public ArrayList<HotelCheckInVoucherInformationModel> checkInVoucherList = new ArrayList<HotelCheckInVoucherInformationModel>();
}
