package ctrip.android.schedule.util;

import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;

/**
 * City-list rows for the current city: the located city, or a placeholder while locating
 * (cityID -1, which the city views do not let be picked).
 */
public class TravelScheduleCityUtil {

    public static CityModelForCityList getLocatingEntity() {
        CityModelForCityList locating = new CityModelForCityList();
        locating.cityModel.cityID = -1;
        locating.cityModel.cityName = "正在定位…";
        locating.cityModel.cityName_Combine = locating.cityModel.cityName;
        return locating;
    }

    public static CityModelForCityList getLocationModel(CityModel cityModel) {
        CityModelForCityList located = new CityModelForCityList();
        located.cityModel = cityModel;
        return located;
    }
}
