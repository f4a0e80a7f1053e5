/*
 * Page data for the day-tour detail screen; the list is null until a request fills it, and its raw
 * type needs a cast on read.
 */
package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;

import ctrip.viewdata.PageCacheBean;

/**
 * The day-tour detail that the last request of this bean got: a list of
 * DayTourDetailInformationModel (the screen reads it raw).
 */
public class DayTourDetailCacheBean extends PageCacheBean {
    @SuppressWarnings("rawtypes")
    public ArrayList dayTourList;
}
