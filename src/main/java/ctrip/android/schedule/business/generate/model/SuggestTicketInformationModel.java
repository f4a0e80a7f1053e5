/*
 * Holds display strings and a coupon summary that starts null, so check it before use.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A recommended ticket: rating, category tag, comment count and its coupon state.
 */
public class SuggestTicketInformationModel implements Serializable {
    public String rating = "";
    public String categoryTag = "";
    public String comment = "";
    public CouponSummaryInformationModel couponModel;
}
