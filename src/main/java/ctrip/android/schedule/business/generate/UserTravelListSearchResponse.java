/*
 * Response of the current trip list. The cards, their destinations and the weather come as lists
 * that start empty rather than null, so each can be iterated unfilled. The recommendations model
 * has no default and stays null unless the response fills it.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.JourneysAttentionInformationModel;
import ctrip.android.schedule.business.generate.model.CityWeatherInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

public class UserTravelListSearchResponse {
    public ArrayList<TravelOrderInformationModel> travelOrderList = new ArrayList<TravelOrderInformationModel>();
    /** The destinations of the listed cards' arrival cities, in the cards' order. */
    public ArrayList<JourneysAttentionInformationModel> journeysAttentionList = new ArrayList<JourneysAttentionInformationModel>();
    /** The weather of the trips' destination city (empty when none), and its recommendations (null when none). */
    public ArrayList<CityWeatherInformationModel> cityWeatherList = new ArrayList<CityWeatherInformationModel>();
    public DestinationSuggestInformationModel suggestInfoModel;
}
