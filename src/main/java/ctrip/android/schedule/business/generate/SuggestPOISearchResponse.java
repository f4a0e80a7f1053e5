/*
 * Response of the spot and day-tour suggestion search, held in five lists that each start empty
 * rather than null, so a reader can iterate any of them whether or not the server filled it.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.DayTourInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationTopicSummaryModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.business.generate.model.WeekendTravelSummaryModel;
import ctrip.android.schedule.business.generate.model.WeeklyRecommendationItemModel;

/**
 * The day tours and scenic spots found; for a city's suggestions (a city, no keyword) also its
 * weekend trips, the week's picks and its topics.
 */

public class SuggestPOISearchResponse {
    public ArrayList<DayTourInformationModel> dayTourList = new ArrayList<DayTourInformationModel>();
    public ArrayList<DiscoveryPoiInformationModel> poiList = new ArrayList<DiscoveryPoiInformationModel>();
    /**
     * These last three lists belong to a city's suggestions; for other searches they keep their
     * empty defaults unless the response fills them.
     */
    public ArrayList<WeekendTravelSummaryModel> weekendTravelList = new ArrayList<WeekendTravelSummaryModel>();
    public ArrayList<WeeklyRecommendationItemModel> weeklyRecommendList = new ArrayList<WeeklyRecommendationItemModel>();
    public ArrayList<DestinationTopicSummaryModel> destinationTopicList = new ArrayList<DestinationTopicSummaryModel>();
}
