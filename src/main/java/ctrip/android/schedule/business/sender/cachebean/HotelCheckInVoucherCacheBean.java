/*
 * Process-wide holder of the last fetched hotel check-in vouchers, reached through one eager
 * instance. The getter hands out the live list, so callers see later replacements and clears; the
 * setter copies the given elements in instead of keeping the caller's list.
 */
package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.HotelCheckInVoucherInformationModel;

/**
 * The check-in vouchers fetched last.
 */
public class HotelCheckInVoucherCacheBean {
    private static final HotelCheckInVoucherCacheBean INSTANCE = new HotelCheckInVoucherCacheBean();
    private final ArrayList<HotelCheckInVoucherInformationModel> checkInVoucherList = new ArrayList<HotelCheckInVoucherInformationModel>();

    public static HotelCheckInVoucherCacheBean getInstance() {
        return INSTANCE;
    }

    public ArrayList<HotelCheckInVoucherInformationModel> getCheckInVoucherList() {
        return checkInVoucherList;
    }

    public void setCheckInVoucherList(ArrayList<HotelCheckInVoucherInformationModel> list) {
        // Clearing first makes this a replacement, not an append; a null argument throws from
        // addAll.
        checkInVoucherList.clear();
        checkInVoucherList.addAll(list);
    }

    public void clearCheckInVoucherList() {
        checkInVoucherList.clear();
    }
}
