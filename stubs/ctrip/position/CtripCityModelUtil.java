package ctrip.position;

import org.json.JSONArray;
import org.json.JSONObject;

import ctrip.android.location.CTLocationManager;
import ctrip.business.viewmodel.CityModel;

/**
 * Stand-in for the platform's located-city helper: the city that the last locating found, as the
 * hotel business keeps it ("hotelLocation"), and a city of the app's city table
 * (stubs/data/cities.json) as a CityModel (cities of 中国 are domestic, others global).
 */
public class CtripCityModelUtil {
    public static final String HOTEL_LOCATION = "hotelLocation";

    /** A new model of the located city for the key, or null before a city is located. */
    public static CityModel getLocationCityModel(String key) {
        JSONObject city = CTLocationManager.getCachedCity();
        return HOTEL_LOCATION.equals(key) && city != null ? toCityModel(city) : null;
    }

    public static CityModel toCityModel(JSONObject city) {
        CityModel model = new CityModel();
        model.cityID = city.optInt("id");
        model.cityName = city.optString("name");
        model.cityNameEn = city.optString("nameEn");
        boolean domestic = "中国".equals(city.optString("country"));
        model.cityName_Combine = domestic ? model.cityName : model.cityName + "，" + city.optString("country");
        model.countryEnum = domestic ? CityModel.CountryEnum.Domestic : CityModel.CountryEnum.Global;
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
