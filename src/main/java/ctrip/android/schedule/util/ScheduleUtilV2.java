/*
 * Each method forwards its arguments unchanged to ScheduleUtil, so both versions share one
 * behaviour and one set of image options.
 */
package ctrip.android.schedule.util;

import android.content.Context;
import android.widget.ImageView;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

/**
 * The module's helpers of the newer version, on ScheduleUtil.
 */
public class ScheduleUtilV2 {

    /** Says why an add-card request failed (the transport's response models are the older ones). */
    public static void showAddCardErrorInfoTip(Context context, ResponseModel responseModel) {
        ScheduleUtil.showAddCardErrorInfoTip(context, (ctrip.business.viewmodel.ResponseModel) responseModel);
    }

    /** Shows the image in the view once loaded. */
    public static void loadImage(String url, ImageView imageView) {
        // Uses ScheduleUtil's shared in-memory and disk-cached options.
        ScheduleUtil.loadImage(url, imageView);
    }
}
