/*
 * Page data for the calendar import, held in a PageCacheBean; the list starts empty, so readers
 * never meet null before an import.
 */
package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.viewdata.PageCacheBean;

/**
 * The cards that the last calendar import of this bean made.
 */
public class AddSmartTripForCalendarCacheBean extends PageCacheBean {
    public ArrayList<TravelOrderInformationModel> travelOrderList = new ArrayList<TravelOrderInformationModel>();
}
