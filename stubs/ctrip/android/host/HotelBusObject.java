package ctrip.android.host;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import ctrip.business.server.ScheduleServer;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.position.CtripCityModelUtil;

/**
 * Stand-in for the hotel business's bus object (host "hotel"): its local hotel-city database,
 * here the app's city table (stubs/data/cities.json). get_all_hotel_city (domestic, type 4128) and
 * get_overseas_hotel_city (4151) give the cities by the first letter of their English or pinyin
 * name; get_result_cities ({keyword, type}) the cities of that table whose name holds the keyword
 * or whose English or pinyin name starts with it, case aside. Its other jobs are the host's
 * (HostBusObject: an order's detail page).
 */
public class HotelBusObject extends HostBusObject {

    public HotelBusObject() {
        super("hotel");
    }

    @Override
    public Object doDataJob(Context context, String url, Object... params) {
        if ("hotel/db/get_all_hotel_city".equals(url)) {
            return byLetter(cities(4128, ""));
        } else if ("hotel/db/get_overseas_hotel_city".equals(url)) {
            return byLetter(cities(4151, ""));
        } else if ("hotel/db/get_result_cities".equals(url)) {
            JSONObject query = (JSONObject) params[0];
            return cities(query.optInt("type"), query.optString("keyword"));
        }
        return super.doDataJob(context, url, params);
    }

    private static ArrayList<CityModelForCityList> cities(int type, String keyword) {
        JSONArray table = (JSONArray) ScheduleServer.readData("cities.json");
        String key = keyword.toLowerCase(Locale.US);
        ArrayList<CityModelForCityList> found = new ArrayList<CityModelForCityList>();
        for (int i = 0; i < table.length(); i++) {
            CityModelForCityList city = new CityModelForCityList();
            city.cityModel = CtripCityModelUtil.toCityModel(table.optJSONObject(i));
            boolean domestic = city.cityModel.countryEnum == CityModel.CountryEnum.Domestic;
            if (domestic == (type == 4128) && (city.cityModel.cityName.contains(keyword)
                    || plain(city.cityModel.cityNameEn).startsWith(key))) {
                found.add(city);
            }
        }
        return found;
    }

    private static Map<String, ArrayList<CityModelForCityList>> byLetter(ArrayList<CityModelForCityList> cities) {
        Map<String, ArrayList<CityModelForCityList>> map = new TreeMap<String, ArrayList<CityModelForCityList>>();
        for (CityModelForCityList city : cities) {
            String letter = plain(city.cityModel.cityNameEn).substring(0, 1).toUpperCase(Locale.US);
            if (!map.containsKey(letter)) {
                map.put(letter, new ArrayList<CityModelForCityList>());
            }
            map.get(letter).add(city);
        }
        return map;
    }

    private static String plain(String name) {
        return name.toLowerCase(Locale.US).replaceAll("[^a-z]", "");
    }
}
