/*
 * Builds a things-to-do card's share title from its item name, and a short text from its depart
 * date formatted in the card's own time zone.
 */
package ctrip.android.schedule.card.cardimpl;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.util.ScheduleDateUtil;

/**
 * The share texts of a things-to-do card (20): the product, and the day of use.
 */
public class ScheduleTtdShareHelper {

    public static String makeTitle(TravelOrderInformationModel model) {
        return model.itemName;
    }

    /** "<day>。", the day in the card's zone. */
    public static String makeShortContent(TravelOrderInformationModel model) {
        // The zone comes from departTimeZone through makeTimeZone rather than from the phone's
        // default zone, and the year-month-day pattern is followed by a closing mark.
        return ScheduleDateUtil.getCalendarStrBySimpleDateFormat(ScheduleDateUtil.makeTimeZone(model.departTimeZone),
                model.departDate, "yyyy年MM月dd日") + "。";
    }
}
