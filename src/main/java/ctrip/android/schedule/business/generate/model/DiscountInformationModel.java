/*
 * Holds two display strings, like CouponInformationModel's label and summary but with no coupon
 * token.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A discount promotion: its label and summary.
 */
public class DiscountInformationModel implements Serializable {
    public String label = "";
    public String summary = "";
}
