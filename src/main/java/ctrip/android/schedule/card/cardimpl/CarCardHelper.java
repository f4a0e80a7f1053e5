/*
 * Builds display names for car cards from the order's item name and a service-kind label chosen by
 * subBizType.
 */
package ctrip.android.schedule.card.cardimpl;

import android.content.Context;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * Names of car cards (7).
 */
public class CarCardHelper {

    /** The product as the order names it. */
    public static String makeCarProductName(TravelOrderInformationModel model) {
        return model.itemName;
    }

    /** The kind of car service, then the product: e.g. "境外接机 成田机场接机". */
    public static String makeProductName(Context context, TravelOrderInformationModel model) {
        // Any subtype not matched below keeps the general car-service label.
        int kind = R.string.schedule_car_service;
        if (model.subBizType == 701 || model.subBizType == 702) {
            kind = R.string.schedule_car_self_driving;
        } else if (model.subBizType == 703) {
            kind = R.string.schedule_car_pickup_plane;
        } else if (model.subBizType == 704) {
            kind = R.string.schedule_car_send_plane;
        }
        // The label and product are joined with one space; a null itemName appears as "null"
        // through string concatenation.
        return context.getString(kind) + " " + makeCarProductName(model);
    }
}
