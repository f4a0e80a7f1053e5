/*
 * Holds an item's keys and link plus five per-kind models that start null, so a reader must branch
 * on type and subType and still null-check the model it picks.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * One recommendation item. category: 1 entertainment, 2 traffic, 3 hotel, 4 shopping, 5 abroad;
 * type and subType say the product kind (e.g. 2/23 a hotel, 8/81 a ticket, 10 a tax refund), and
 * the model of that kind is set. pk is the item's key in the list.
 */
public class DestinationSuggestInfoItemModel implements Serializable, Cloneable {
    public int pk = 0;
    public int type = 0;
    public int subType = 0;
    public int category = 0;
    public long productId = 0;
    public String jumpUrl = "";
    public TaxRefundInformationModel taxRefundInfoModel;
    public SuggestHotelProductInformationModel hotelProductInfoModel;
    public SuggestTicketInformationModel ticketInfoModel;
    public SuggestTtdInformationModel ttdInfoModel;
    public CommonSuggestInformationModel commonInfoModel;

    @Override
    public DestinationSuggestInfoItemModel clone() {
        try {
            // Shallow copy: the five nested models are shared with the original, so editing one
            // through the copy edits both.
            return (DestinationSuggestInfoItemModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
