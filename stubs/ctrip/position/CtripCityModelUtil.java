package ctrip.position;

import org.json.JSONArray;
import org.json.JSONObject;

import ctrip.android.location.CTLocationManager;
import ctrip.business.viewmodel.CityModel;

/**
 * Stand-in for the platform's located-city cache: the city where the location service last found
 * the device (one for every business key), as a city model with its first airport; null before
 * any city was found.
 */
public class CtripCityModelUtil {

    public static CityModel getLocationCityModel(String key) {
        JSONObject city = CTLocationManager.getCachedCity();
        if (city == null) {
            return null;
        }
        CityModel model = new CityModel();
        model.cityID = city.optInt("id");
        model.cityName = city.optString("name");
        model.cityName_Combine = model.cityName;
        model.cityNameEn = city.optString("nameEn");
        JSONArray airports = city.optJSONArray("airports");
        if (airports != null && airports.length() > 0) {
            model.airportCode = airports.optJSONObject(0).optString("code");
            model.airportName = airports.optJSONObject(0).optString("name");
        }
        model.countryEnum = "中国".equals(city.optString("country")) ? CityModel.CountryEnum.Domestic : CityModel.CountryEnum.Global;
        return model;
    }
}
