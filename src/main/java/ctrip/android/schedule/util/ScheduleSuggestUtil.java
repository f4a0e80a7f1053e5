/*
 * Every getter decides first by the item's type and only then by which models are present. A
 * type-specific model is used only when it is non-null and the type matches; otherwise the getter
 * falls back to the common model. When even that model is missing, the getter gives null for a
 * promotion and an empty string for text.
 */
package ctrip.android.schedule.util;

import android.widget.ImageView;

import ctrip.android.schedule.business.generate.model.DestinationSuggestInfoItemModel;
import ctrip.android.schedule.business.generate.model.PromotionInformationModel;
import ctrip.android.schedule.constants.PromotionType;
import ctrip.android.schedule.constants.SuggestionType;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.util.DeviceInfoUtil;

/**
 * What a recommendation item shows, read from the model of its kind: a ttd item its ttd model, a
 * tax refund its tax model, a hotel its hotel promotion, every item its common model otherwise.
 */
public class ScheduleSuggestUtil {
    private static final int ICON_PADDING_DP = 8;

    /**
     * A hotel item whose hotel model is null falls through to the common model rather than
     * returning null; only a missing common model gives null, so callers must handle null.
     */
    public static PromotionInformationModel getPromotionInfo(DestinationSuggestInfoItemModel model) {
        if (model.hotelProductInfoModel != null && model.type == SuggestionType.TYPE_HOTEL) {
            return model.hotelProductInfoModel.promotionModel;
        }
        if (model.taxRefundInfoModel != null && model.type == SuggestionType.TYPE_TAX_REFUND) {
            return model.taxRefundInfoModel.promotionModel;
        }
        return model.commonInfoModel != null ? model.commonInfoModel.promotionModel : null;
    }

    /**
     * True when PromotionType classes the promotion as either a coupon or a discount.
     */
    public static boolean havePromotionInfo(PromotionInformationModel promotion) {
        return PromotionType.isCoupon(promotion) || PromotionType.isDiscount(promotion);
    }

    /**
     * Checks run in the order ttd, tax refund, common. Only the models' presence is checked, so a
     * present model can still give a null title.
     */
    public static String getTitle(DestinationSuggestInfoItemModel model) {
        if (model.ttdInfoModel != null && model.type == SuggestionType.TYPE_TTD) {
            return model.ttdInfoModel.title;
        }
        if (model.taxRefundInfoModel != null && model.type == SuggestionType.TYPE_TAX_REFUND) {
            return model.taxRefundInfoModel.title;
        }
        return model.commonInfoModel != null ? model.commonInfoModel.title : "";
    }

    public static String getSubTitle(DestinationSuggestInfoItemModel model) {
        return model.commonInfoModel != null ? model.commonInfoModel.subtitle : "";
    }

    /**
     * Only ttd items use their own small image; hotel and tax-refund items always get the common
     * image.
     */
    public static String getImageUrl(DestinationSuggestInfoItemModel model) {
        if (model.ttdInfoModel != null && model.type == SuggestionType.TYPE_TTD) {
            return model.ttdInfoModel.ttdSmallImage;
        }
        return model.commonInfoModel != null ? model.commonInfoModel.image : "";
    }

    /**
     * A picture fills its view (noPadding), an icon keeps a margin inside it.
     */
    public static void configIconPadding(ImageView imageView, boolean noPadding) {
        // The 8 dp padding is converted to pixels for the device density. The scale type is paired
        // with it: a picture is cropped to fill the whole view, while an icon is shrunk whole
        // inside the padding.
        int padding = noPadding ? 0 : DeviceInfoUtil.getPixelFromDip(ICON_PADDING_DP);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(noPadding ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /** Counts a visit of the product (the action log's UV). */
    public static void sendClickUV(long productId) {
        CtripActionLogUtil.logCode("c_explore_more_suggest_uv_" + productId);
    }
}
