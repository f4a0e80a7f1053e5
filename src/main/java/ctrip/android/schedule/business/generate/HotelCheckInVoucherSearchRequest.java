/*
 * Request body that names the hotel cards through a list of id wrappers; the list starts empty and
 * the caller fills it.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.SmartTripIdWrapperModel;

/**
 * Asks for the check-in vouchers of the given hotel cards.
 */
public class HotelCheckInVoucherSearchRequest {
    public ArrayList<SmartTripIdWrapperModel> smartTripIdList = new ArrayList<SmartTripIdWrapperModel>();
}
