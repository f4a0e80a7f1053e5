package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.DayTourInformationModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.viewdata.PageCacheBean;

/**
 * The day tours and scenic spots that the last suggest request of this bean got.
 */
public class SuggestPOISearchCacheBean extends PageCacheBean {
    public ArrayList<DayTourInformationModel> dayTourModelList = new ArrayList<DayTourInformationModel>();
    public ArrayList<DiscoveryPoiInformationModel> discoveryPoiModelList = new ArrayList<DiscoveryPoiInformationModel>();
}
