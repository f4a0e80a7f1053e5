/*
 * Holds recommendation type codes and a test for a plain hotel product item.
 */
package ctrip.android.schedule.constants;

import ctrip.android.schedule.business.generate.model.DestinationSuggestInfoItemModel;

/**
 * The product kinds of recommendation items.
 */
public class SuggestionType {
    public static final int TYPE_HOTEL = 2;
    public static final int TYPE_TTD = 3;
    public static final int TYPE_TICKET = 8;
    public static final int TYPE_TAX_REFUND = 10;

    /** A hotel (type 2) other than the "more hotels" links (21, 22), with its hotel model. */
    public static boolean isHotelProduct(DestinationSuggestInfoItemModel model) {
        // A null model throws; type 2 with subType 21 is false even when hotelProductInfoModel is
        // set.
        return model.type == TYPE_HOTEL && model.subType != 21 && model.subType != 22 && model.hotelProductInfoModel != null;
    }
}
