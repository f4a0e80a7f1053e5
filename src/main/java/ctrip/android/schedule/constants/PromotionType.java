/*
 * Classifies a promotion model by which of its sub-models carries data; both checks return false
 * on null input rather than throwing.
 */
package ctrip.android.schedule.constants;

import android.text.TextUtils;

import ctrip.android.schedule.business.generate.model.PromotionInformationModel;

/**
 * The kinds of an item's promotion: a coupon to give (it has a token), or a discount (it has a
 * label or summary).
 */
public class PromotionType {

    public static boolean isCoupon(PromotionInformationModel promotion) {
        // A tokenId of 0 means no coupon even when couponModel exists.
        return promotion != null && promotion.couponModel != null && promotion.couponModel.tokenId != 0;
    }

    public static boolean isDiscount(PromotionInformationModel promotion) {
        // One non-empty text is enough: an empty label with the summary "x" still counts as a
        // discount.
        return promotion != null && promotion.discountModel != null
                && !(TextUtils.isEmpty(promotion.discountModel.label) && TextUtils.isEmpty(promotion.discountModel.summary));
    }
}
