/*
 * Target of WeatherDetailSearchSender: both fields are null until a successful answer; after one,
 * cityWeatherList is set, while suggestInfoModel may still be null.
 */
package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.CityWeatherInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInformationModel;
import ctrip.viewdata.PageCacheBean;

/**
 * The weather and recommendations that the last weather-detail request of this bean got.
 */
public class WeatherDetailSearchCacheBean extends PageCacheBean {
    public ArrayList<CityWeatherInformationModel> cityWeatherList;
    public DestinationSuggestInformationModel suggestInfoModel;
}
