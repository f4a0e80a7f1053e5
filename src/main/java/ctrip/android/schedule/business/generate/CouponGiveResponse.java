/*
 * result starts at 1, so an unfilled response never reads as success.
 */
package ctrip.android.schedule.business.generate;

/**
 * result 0: the coupon is the user's.
 */
public class CouponGiveResponse {
    public int result = 1;
}
