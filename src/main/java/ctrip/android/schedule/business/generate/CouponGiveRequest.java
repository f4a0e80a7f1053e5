/*
 * Request body naming the item's token and coupon kind, both 0 by default.
 */
package ctrip.android.schedule.business.generate;

/**
 * Gives the signed-in user the coupon of a recommendation item.
 */
public class CouponGiveRequest {
    public long tokenId = 0;
    public int couponType = 0;
}
