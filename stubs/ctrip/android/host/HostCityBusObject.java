package ctrip.android.host;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ctrip.business.server.ScheduleServer;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;

/**
 * Stand-in for the host's flight and train modules' bus objects (hosts "flight" and "train"):
 * their city pickers' data, from the app's city table (stubs/data/cities.json).
 * - flight/getAirportList (0 China's mainland, 1 the rest of the world): a row per city, standing
 *   for its airports (airportCode is its first one), grouped by the first letter of its English
 *   name; group "-1" holds the first six cities of the list (the hot ones).
 * - flight/getAirportKeywordSearchList (word): the cities whose name, English name, airport code or
 *   airport name holds the word.
 * - train/get_station_list: a row per railway station in China, grouped the same way; "-1" holds
 *   the first station of each of the first six cities.
 * - train/search_station_result (word): the stations in China whose name, or whose city's name or
 *   English name, holds the word.
 */
public class HostCityBusObject extends HostBusObject {

    public HostCityBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(Context context, String url, Object... params) {
        if ("flight/getAirportList".equals(url)) {
            return group(airports(Integer.valueOf(0).equals(params[0]), null));
        } else if ("flight/getAirportKeywordSearchList".equals(url)) {
            return airports(null, (String) params[0]);
        } else if ("train/get_station_list".equals(url)) {
            return group(stations(null));
        } else if ("train/search_station_result".equals(url)) {
            return stations((String) params[0]);
        }
        return super.doDataJob(context, url, params);
    }

    /** The cities of the mainland or not (null: all) whose names or airports hold the word (null: all). */
    private static ArrayList<CityModelForCityList> airports(Boolean mainland, String word) {
        ArrayList<CityModelForCityList> rows = new ArrayList<CityModelForCityList>();
        JSONArray cities = (JSONArray) ScheduleServer.readData("cities.json");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            JSONArray airports = city.optJSONArray("airports");
            if (airports == null || airports.length() == 0
                    || (mainland != null && mainland != (country(city) == CityModel.CountryEnum.Domestic))) {
                continue;
            }
            StringBuilder names = new StringBuilder();
            for (int a = 0; a < airports.length(); a++) {
                names.append(airports.optJSONObject(a).optString("code")).append(' ').append(airports.optJSONObject(a).optString("name")).append(' ');
            }
            if (word == null || holds(names + city.optString("name") + " " + city.optString("nameEn"), word)) {
                CityModelForCityList row = row(city, city.optString("name"));
                row.cityModel.cityName_Combine = city.optString("name") + "(" + city.optString("nameEn") + ")";
                row.cityModel.airportCode = airports.optJSONObject(0).optString("code");
                row.cityModel.airportName = airports.optJSONObject(0).optString("name");
                rows.add(row);
            }
        }
        return rows;
    }

    /** The stations in China whose name, or whose city's names, hold the word (null: all). */
    private static ArrayList<CityModelForCityList> stations(String word) {
        ArrayList<CityModelForCityList> rows = new ArrayList<CityModelForCityList>();
        JSONArray cities = (JSONArray) ScheduleServer.readData("cities.json");
        int stationId = 0;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            JSONArray stations = city.optJSONArray("stations");
            for (int s = 0; stations != null && s < stations.length(); s++) {
                stationId++;
                String station = stations.optString(s);
                if ("中国".equals(city.optString("country"))
                        && (word == null || holds(station + " " + city.optString("name") + " " + city.optString("nameEn"), word))) {
                    CityModelForCityList row = row(city, station);
                    row.cityModel.stationID = stationId;
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static CityModelForCityList row(JSONObject city, String name) {
        CityModelForCityList row = new CityModelForCityList();
        row.cityModel.cityID = city.optInt("id");
        row.cityModel.cityName = name;
        row.cityModel.cityName_Combine = name;
        row.cityModel.cityNameEn = city.optString("nameEn");
        row.cityModel.countryEnum = country(city);
        return row;
    }

    private static CityModel.CountryEnum country(JSONObject city) {
        return !"中国".equals(city.optString("country")) ? CityModel.CountryEnum.Global
                : "香港".equals(city.optString("province")) ? CityModel.CountryEnum.SpecialRegion : CityModel.CountryEnum.Domestic;
    }

    private static boolean holds(String text, String word) {
        return text.toLowerCase(Locale.US).contains(word.trim().toLowerCase(Locale.US));
    }

    /** Rows by the first letter of their city's English name, and "-1": one row of each of the first six cities. */
    private static Map<String, ArrayList<CityModelForCityList>> group(ArrayList<CityModelForCityList> rows) {
        Map<String, ArrayList<CityModelForCityList>> groups = new HashMap<String, ArrayList<CityModelForCityList>>();
        ArrayList<CityModelForCityList> hot = new ArrayList<CityModelForCityList>();
        ArrayList<Integer> hotCities = new ArrayList<Integer>();
        for (CityModelForCityList row : rows) {
            String letter = row.cityModel.cityNameEn.substring(0, 1).toUpperCase(Locale.US);
            if (!groups.containsKey(letter)) {
                groups.put(letter, new ArrayList<CityModelForCityList>());
            }
            groups.get(letter).add(row);
            if (hotCities.size() < 6 && !hotCities.contains(row.cityModel.cityID)) {
                hotCities.add(row.cityModel.cityID);
                hot.add(row);
            }
        }
        groups.put("-1", hot);
        return groups;
    }
}
