/*
 * Holds the same token and type that CouponInformationModel carries, both zero by default.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The arguments of a coupon-give request.
 */
public class CouponArgumentsInformationModel implements Serializable {
    public long tokenId = 0;
    public int couponType = 0;
}
