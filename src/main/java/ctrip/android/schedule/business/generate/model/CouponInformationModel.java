/*
 * Holds display text plus tokenId and couponType, whose names and types match
 * CouponArgumentsInformationModel's fields one to one.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A coupon promotion: its label and summary, and the token and type that the coupon-give request
 * takes.
 */
public class CouponInformationModel implements Serializable {
    public String label = "";
    public String summary = "";
    public long tokenId = 0;
    public int couponType = 0;
}
