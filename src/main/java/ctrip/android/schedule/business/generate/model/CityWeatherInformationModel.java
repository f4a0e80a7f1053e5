/*
 * Groups a city's id and name with one live weather model and a forecast list, both created with
 * the instance, so readers need no null check before using either.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A city's weather: the live weather of the asked day and the forecast of the days after it.
 */
public class CityWeatherInformationModel implements Serializable {
    public int cityId = 0;
    public String cityName = "";
    public WeatherLiveInformationModel weatherLiveModel = new WeatherLiveInformationModel();
    public ArrayList<WeatherForecastInformationModel> weatherForecastList = new ArrayList<WeatherForecastInformationModel>();
}
