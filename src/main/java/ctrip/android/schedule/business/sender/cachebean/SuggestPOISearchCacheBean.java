package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.DayTourInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationTopicSummaryModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.business.generate.model.WeekendTravelSummaryModel;
import ctrip.android.schedule.business.generate.model.WeeklyRecommendationItemModel;
import ctrip.viewdata.PageCacheBean;

/**
 * The day tours and scenic spots that the last suggest request of this bean got; for a city's
 * suggestions also its weekend trips, the week's picks and its topics.
 */
public class SuggestPOISearchCacheBean extends PageCacheBean {
    /**
     * Page data for day-tour and scenic-spot suggestions, plus three lists that only a city's
     * suggestions use. All five lists start empty rather than null, so the screen can iterate over
     * any of them whether or not a request has filled it. The three city-only lists stay empty
     * unless something fills them.
     */
    public ArrayList<DayTourInformationModel> dayTourModelList = new ArrayList<DayTourInformationModel>();
    public ArrayList<DiscoveryPoiInformationModel> discoveryPoiModelList = new ArrayList<DiscoveryPoiInformationModel>();
    public ArrayList<WeekendTravelSummaryModel> weekendTravelList = new ArrayList<WeekendTravelSummaryModel>();
    public ArrayList<WeeklyRecommendationItemModel> weeklyRecommendList = new ArrayList<WeeklyRecommendationItemModel>();
    public ArrayList<DestinationTopicSummaryModel> destinationTopicList = new ArrayList<DestinationTopicSummaryModel>();
}
