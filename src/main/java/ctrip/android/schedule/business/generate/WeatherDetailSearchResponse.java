/*
 * Response of the weather detail lookup; the weather list starts empty rather than null, while
 * suggestInfoModel has no default and stays null unless filled.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.CityWeatherInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInformationModel;

public class WeatherDetailSearchResponse {
    public ArrayList<CityWeatherInformationModel> cityWeatherList = new ArrayList<CityWeatherInformationModel>();
    public DestinationSuggestInformationModel suggestInfoModel;
}
