/*
 * Builds a package card's share texts: the item name as title, and a dates line formatted by a
 * string resource.
 */
package ctrip.android.schedule.card.cardimpl;

import android.content.Context;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.util.ScheduleDateUtil;

/**
 * The share texts of a package card (19): the package, and its dates.
 */
public class SchedulePackageShareHelper {

    public static String makeTitle(Context context, TravelOrderInformationModel model) {
        return model.itemName;
    }

    /** "，<first day>至<last day>。", each day in its own zone. */
    public static String makeShortContent(Context context, TravelOrderInformationModel model) {
        // Each date is formatted in its own time zone from departTimeZone and arriveTimeZone,
        // using the pattern "yyyy年MM月dd日", and the two results are inserted into the resource's
        // placeholders.
        return context.getString(R.string.schedule_share_package_dates,
                ScheduleDateUtil.getCalendarStrBySimpleDateFormat(ScheduleDateUtil.makeTimeZone(model.departTimeZone), model.departDate, "yyyy年MM月dd日"),
                ScheduleDateUtil.getCalendarStrBySimpleDateFormat(ScheduleDateUtil.makeTimeZone(model.arriveTimeZone), model.arriveDate, "yyyy年MM月dd日"));
    }
}
