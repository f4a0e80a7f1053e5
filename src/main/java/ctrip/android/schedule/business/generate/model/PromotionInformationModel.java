/*
 * Both fields start null, so a reader must null-check each before use.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * An item's promotion: a coupon to give, or a discount; null for none.
 */
public class PromotionInformationModel implements Serializable {
    public CouponInformationModel couponModel;
    public DiscountInformationModel discountModel;
}
