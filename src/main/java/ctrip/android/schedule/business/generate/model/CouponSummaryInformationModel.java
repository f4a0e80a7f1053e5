/*
 * Pairs a flag, false by default, with an argument model created with the instance, so the
 * arguments are never null on a fresh object.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * An item's coupon for this user: whether it is still to be given, and the coupon-give
 * request's arguments.
 */
public class CouponSummaryInformationModel implements Serializable {
    public boolean shouldGiveCoupon = false;
    public CouponArgumentsInformationModel couponArgumentsModel = new CouponArgumentsInformationModel();
}
