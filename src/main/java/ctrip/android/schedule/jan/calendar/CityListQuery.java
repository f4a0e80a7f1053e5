/*
 * Holds city lists grouped under heading keys and keeps a per-user history of chosen cities. An
 * instance keeps an ordered key list and a map from each key to its cities. insertCity, putCities
 * and load fill them. getCities and copyKeys return new lists, while copyMap returns a new map
 * over the same stored city lists. The static side converts cities to and from JSON, saves the
 * whole history as one JSON string in the schedule_offlinecache table under the current user ID
 * and a domestic marker, and reads it back through a bound query. Airport searches also keep a
 * static cache of up to 20 results to fall back on.
 */
package ctrip.android.schedule.jan.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ctrip.android.schedule.business.database.ScheduleDBUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.orm.DBHelper;
import ctrip.business.orm.DBProp;
import ctrip.business.orm.DbManage;
import ctrip.business.orm.SqliteException;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListQuery {
    /**
     * The 26 uppercase heading letters, A to Z, in alphabetical order.
     */
    public static String[] indexLetters = new String[] { "A","B","C","D","E","F","G","H","I","J","K","L","M","N"
            ,"O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    /**
     * A key can be in cityKeys with no entry here when load finds no list for it; getCities then
     * returns an empty list for that key.
     */
    public final Map<String, ArrayList<CityModelForCityList>> cityMap = new HashMap<>();
    /**
     * Display order of the heading keys; containsKey checks this list, not cityMap.
     */
    public ArrayList<String> cityKeys = new ArrayList<>();

    /**
     * Returns a fresh list, so adding to or removing from the result leaves the stored list as it
     * was. An unknown head, or a null or empty stored list, gives an empty list.
     */
    public ArrayList<CityModelForCityList> getCities(String head){
        ArrayList<CityModelForCityList> list = new ArrayList<>();
        ArrayList<CityModelForCityList> childList = cityMap.get(head);
        if(childList != null && !childList.isEmpty()){
            list.addAll(childList);
        }
        return list;
    }

    /**
     * Moves head to position index and replaces its cities. The old entry is removed first, so
     * index counts positions after the removal: with keys [A, B, C], insertCity(0, "C", ...) gives
     * [C, A, B]. An index past the shrunken size throws IndexOutOfBoundsException. A null head
     * does nothing.
     */
    public void insertCity(int index, String head, ArrayList<CityModelForCityList> list){
        if(head != null){
            if(cityKeys.contains(head)){
                cityKeys.remove(head);
            }
            cityKeys.add(index, head);
            putCities(head, list);
        }
    }

    public boolean containsKey(String head){
        return cityKeys.contains(head);
    }

    public void clear(){
        cityKeys.clear();
        cityMap.clear();
    }

    /**
     * Appends keys after any existing ones without removing duplicates. It then stores lMap's
     * lists by reference for every key now in cityKeys, including earlier keys. Keys with no list
     * in lMap stay in cityKeys but get no map entry.
     */
    public void load(String[] keys, Map<String, ArrayList<CityModelForCityList>> lMap){
        for(String key : keys){
            cityKeys.add(key);
        }

        lMap.keySet();
        for(String key : cityKeys){
            ArrayList<CityModelForCityList> list = lMap.get(key);
            if(list != null){
                cityMap.put(key, list);
            }
        }
    }

    /**
     * Stores a copy of list, so later changes to the caller's list do not show here; a null or
     * empty list stores an empty list. The key order is not touched, so a head added only here
     * does not appear in cityKeys.
     */
    public void putCities(String head, ArrayList<CityModelForCityList> list){
        ArrayList<CityModelForCityList> citys = new ArrayList<>();
        if(list != null && !list.isEmpty()){
            citys.addAll(list);
        }
        cityMap.put(head, citys);
    }

    /**
     * Shallow copy: the map is new, but its values are the lists stored here.
     */
    public Map<String, ArrayList<CityModelForCityList>> copyMap() {
        return new HashMap<String, ArrayList<CityModelForCityList>>(cityMap);
    }

    public ArrayList<String> copyKeys() {
        return new ArrayList<String>(cityKeys);
    }

    /**
     * Reads this user's saved JSON for the given domestic marker and parses each entry of its
     * schedule_history_city array, in stored order. No user ID, no stored row or malformed JSON
     * gives an empty list.
     */
    public static ArrayList<CityModelForCityList> loadHistoryCities(String domestic) {
        ArrayList<CityModelForCityList> cities = new ArrayList<CityModelForCityList>();

        String cityJson = null;
        String userID = ScheduleDBUtils.getUserID();
        if (!TextUtils.isEmpty(userID)) {
            cityJson =queryHistoryValue(userID, "schedule_history_city", domestic);
        }
        if (!TextUtils.isEmpty(cityJson)) {
            JSONObject json = null;
            try {
                json = new JSONObject(cityJson);
                JSONArray ja = json.optJSONArray("schedule_history_city");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.optJSONObject(i);
                    CityModelForCityList city = parseCity(item);
                    cities.add(city);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return cities;
    }

    /**
     * 取历史城市缓存值
     */
    private static String queryHistoryValue(String userId, String key, String type) {
        // Runs the named query getScheduleHistoryCity with userId, key and indexorder bound. Only
        // the first row's val column is used; a failed query or no rows return null.
        String hisCity = null;
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("userId", userId);
        parameters.put("key", key);
        parameters.put("indexorder", type);
        ArrayList<HashMap> cityArr = null;
        try {
            cityArr = DbManage.getInstance(DbManage.DBType.ctripUserInfo).selectListByBindsParams("getScheduleHistoryCity", HashMap.class, parameters);
        } catch (SqliteException e) {
            e.printStackTrace();
        }
        if (cityArr != null && !cityArr.isEmpty()) {
            HashMap map = cityArr.get(0);
            hisCity = map.get("val").toString();
        }

        return hisCity;
    }

    /**
     * cityToJson writes the numeric fields as strings, so they are read here as strings and
     * converted with StringUtil.toInt, using "0" when the field is absent.
     */
    public static CityModelForCityList parseCity(JSONObject item) {
        CityModelForCityList city = new CityModelForCityList();
        city.cityModel.airportCode = item.optString("airportCode");
        city.cityModel.airportName = item.optString("airportName");
        city.cityModel.cityCode = item.optString("cityCode");
        city.cityModel.cityDataID =  StringUtil.toInt(item.optString("cityDataID", "0"));
        city.cityModel.cityID =  StringUtil.toInt(item.optString("cityID", "0"));
        city.cityModel.cityName = item.optString("cityName");
        city.cityModel.cityName_Combine = item.optString("cityName_Combine");
        city.cityModel.cityNameEn = item.optString("cityNameEn");
        city.cityModel.districtID = StringUtil.toInt(item.optString("districtID", "0"));
        city.cityModel.stationID = StringUtil.toInt(item.optString("stationID", "0"));
        city.cityModel.stationProperty = StringUtil.toInt(item.optString("stationProperty", "0"));
        String countryEnum = item.optString("countryEnum");
        city.cityModel.countryEnum = parseCountry(countryEnum);
        return city;
    }

    /**
     * Matches the three enum names ignoring case; any other text, including the empty string
     * cityToJson writes for a null country, gives null.
     */
    private static CityModel.CountryEnum parseCountry(String countryEnum) {
        CityModel.CountryEnum country = null;
        if (CityModel.CountryEnum.Domestic.name().equalsIgnoreCase(countryEnum)) {
            country = CityModel.CountryEnum.Domestic;
        } else if (CityModel.CountryEnum.Global.name().equalsIgnoreCase(countryEnum)) {
            country = CityModel.CountryEnum.Global;
        } else if (CityModel.CountryEnum.SpecialRegion.name().equalsIgnoreCase(countryEnum)) {
            country = CityModel.CountryEnum.SpecialRegion;
        }
        return country;
    }

    /**
     * Mirror of parseCity. Numeric fields are written as strings by prefixing "". A null country
     * is written as an empty string, which parseCountry reads back as null.
     */
    public static JSONObject cityToJson(CityModelForCityList city) {
        JSONObject json = new JSONObject();
        try {
            json.put("cityDataID", "" + city.cityModel.cityDataID);
            json.put("cityID", "" + city.cityModel.cityID);
            json.put("cityName", city.cityModel.cityName);
            json.put("cityName_Combine", city.cityModel.cityName_Combine);
            json.put("cityNameEn", city.cityModel.cityNameEn);
            json.put("countryEnum", city.cityModel.countryEnum == null ? "" : city.cityModel.countryEnum.toString());
            json.put("cityCode", city.cityModel.cityCode);
            json.put("districtID", "" + city.cityModel.districtID);
            json.put("stationID", "" + city.cityModel.stationID);
            json.put("stationProperty", "" + city.cityModel.stationProperty);
            json.put("airportCode", city.cityModel.airportCode);
            json.put("airportName", city.cityModel.airportName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Replaces the stored history rather than merging into it, because the whole list is written
     * as a single row. Nothing is written without a user ID or for a null or empty list, so
     * passing an empty list never clears old history.
     */
    public static void saveHistoryCities(List<CityModelForCityList> cityList,
                                  String domestic) {
        String userID = ScheduleDBUtils.getUserID();
        if (TextUtils.isEmpty(userID) || cityList == null || cityList.isEmpty())
            return;
        JSONObject json = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            if (cityList != null) {
                for (int i = 0; i < cityList.size(); i++) {
                    JSONObject item = cityToJson(cityList.get(i));
                    ja.put(item);
                }
            }
            json.put("schedule_history_city", ja);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String data = json.toString();
        LogUtil.d("ROWAN", data);

        // The write opens ctrip_userinfo.db through DBHelper with this DBProp, while
        // loadHistoryCities reads through the DbManage ctripUserInfo instance.
        DBProp dbinfo = new DBProp("ctrip_userinfo.db", 1);
        SQLiteDatabase db = DBHelper.getInstant(CtripBaseApplication.getInstance(), dbinfo)
                .getSQLiteDatabase();
        // Delete and insert share one transaction, so if the insert step throws, the previous row
        // survives. On success, exactly one row exists for this user, key and marker.
        db.beginTransaction();
        try {
            db.delete("schedule_offlinecache", "userId = ? and key = ? and indexorder = ?", new String[]{userID,"schedule_history_city",String.valueOf(domestic)});
            ContentValues values = new ContentValues();
            values.put("userId", userID);
            values.put("key", "schedule_history_city");
            values.put("val", data);
            values.put("indexorder", domestic);
            db.insert("schedule_offlinecache", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Casts the bus answer directly. A null answer is returned as null, unlike searchAirports,
     * which turns null into an empty list.
     */
    public static ArrayList<CityModelForCityList> searchTrainStations(Context context, String word){
        Object res = Bus.callData(context, "train/search_station_result", new Object[]{word});
        return (ArrayList<CityModelForCityList>) res;
    }

    /**
     * Refilled by every airport search except the fallback case, so an empty answer for a null
     * keyword or one of two or fewer characters empties it. Shared by all callers.
     */
    private static final ArrayList<CityModelForCityList> searchCache = new ArrayList<>();

    /**
     * Example: a search returning 30 airports leaves its first 20 in the cache. A later search for
     * a keyword of three or more characters that returns nothing yields those cached items whose
     * cityName_Combine contains the keyword, and leaves the cache unchanged.
     */
    public static ArrayList<CityModelForCityList> searchAirports(Context context, String word) {
        Object res = Bus.callData(context, "flight/getAirportKeywordSearchList", new Object[]{word});
        ArrayList<CityModelForCityList> result = null;
        if (res != null) {
            result = (ArrayList<CityModelForCityList>) res;
        } else {
            result = new ArrayList<>();
        }

        // An empty result for a longer keyword falls back to the last cached search results
        if (result.isEmpty() && word != null && word.length() > 2) {
            for (CityModelForCityList item : searchCache) {
                String name = item.cityModel.cityName_Combine;
                if (name != null && name.contains(word)) {
                    result.add(item);
                }
            }
        } else {
            // A non-empty result, or an empty one for a short or null keyword, replaces the cache.
            int size = result.size();
            searchCache.clear();
            if (size > 20) {
                // addAll copies the element references, so the cache does not depend on the result
                // list itself.
                searchCache.addAll(result.subList(0, 20));
            } else {
                searchCache.addAll(result);
            }
        }

        return result;
    }
}
