package ctrip.position;

import org.json.JSONArray;
import org.json.JSONObject;

import ctrip.android.location.CTLocationManager;
import ctrip.business.viewmodel.CityModel;

/**
 * Stand-in for the platform's located-city helper: the city that the last locating found (one
 * for every business key), and a city of the app's city table (stubs/data/cities.json) as a
 * CityModel with its first airport (cities of 中国 are domestic, others global).
 */
public class CtripCityModelUtil {

    /** A new model of the located city, or null before a city is located. */
    public static CityModel getLocationCityModel(String key) {
        JSONObject city = CTLocationManager.getCachedCity();
        return city != null ? toCityModel(city) : null;
    }

    public static CityModel toCityModel(JSONObject city) {
        CityModel model = new CityModel();
        model.cityID = city.optInt("id");
        model.cityName = city.optString("name");
        model.cityNameEn = city.optString("nameEn");
        boolean domestic = "中国".equals(city.optString("country"));
        model.cityName_Combine = domestic ? model.cityName : model.cityName + "，" + city.optString("country");
        model.countryEnum = domestic ? CityModel.CountryEnum.Domestic : CityModel.CountryEnum.Global;
        JSONArray airports = city.optJSONArray("airports");
        if (airports != null && airports.length() > 0) {
            model.airportCode = airports.optJSONObject(0).optString("code");
            model.airportName = airports.optJSONObject(0).optString("name");
        }
        return model;
    }
}
