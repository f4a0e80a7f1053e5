/*
 * Builds and caches sectioned city lists for a city picker, keyed by an integer business id, and
 * stores each user's picked cities as JSON in a local SQLite table. updateCityList gets
 * letter-keyed city groups through Bus calls and walks them in a fixed order, putting a header row
 * (cityID -1) before each non-empty group. It then records where each header sits, so getIndexList
 * and getPosition can map a sidebar section to a list row. getCityList returns the cached list
 * when it is non-empty and rebuilds it otherwise. History is written by deleteAndInsertCityHistory
 * and read back by getHistoryCityList, both using the same user id, key and indexorder slot.
 */
package ctrip.android.schedule.jan.fragment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ctrip.android.bus.Bus;
import ctrip.android.schedule.business.database.ScheduleDBUtils;
import ctrip.android.schedule.module.addcard.model.citylist.CtsCityModel;
import ctrip.android.schedule.module.addcard.model.citylist.CtsCityModel.CountryEnum;
import ctrip.android.schedule.module.addcard.model.citylist.CtsCityModelForCityList;
import ctrip.base.component.CtripBaseApplication;
import ctrip.business.orm.DBHelper;
import ctrip.business.orm.DbManage;
import ctrip.business.orm.SqliteException;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCityPickerHelper {

    /**
     * cityID given to the "nearby hotels" row built by getNearByEntity.
     */
    public static final int ID_ENTITY_NEARBY = 0;
    /**
     * cityID given to the "current city" row built by getCurrentEntity; header rows from
     * getLabelModel use the same value -1.
     */
    public static final int ID_ENTITY_CURRENT = -1;

    /**
     * Business id to the full picker list, header rows included, exactly as updateCityList
     * returned it.
     */
    public HashMap<Integer,ArrayList<CtsCityModelForCityList>> cacheMap = new HashMap<>();
    /**
     * Business id to a map from section name to the row index of that section's header in the
     * cached list.
     */
    public HashMap<Integer,HashMap<String,Integer>> indexCacheMap = new HashMap<>();
    /**
     * Business id to the section names in list order; a position in this list is the secPos that
     * getPosition takes.
     */
    public HashMap<Integer,ArrayList<String>> indexStrCacheMap = new HashMap<>();

    public static ScheduleCityPickerHelper instance;
    private ScheduleCityPickerHelper(){};

    /**
     * Creates the single instance on first use; every caller then shares the three cache maps.
     */
    public static ScheduleCityPickerHelper getInstance(){
        if(instance==null){
            instance = new ScheduleCityPickerHelper();
        }
        return instance;
    }

    /**
     * 索引字母，"-1" 表示热门
     */
    private String[]  indexLetters = new String[]{"-1", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * 获取城市列表
     * @param bus_id
     * @return
     */
    public ArrayList<CtsCityModelForCityList> getCityList(int bus_id) {

        // Only a non-empty cached list counts as a hit, so an empty result is rebuilt on every
        // call.
        if(cacheMap.containsKey(bus_id)&&cacheMap.get(bus_id)!=null&&!cacheMap.get(bus_id).isEmpty()) {
            return cacheMap.get(bus_id);
        }
        return updateCityList(bus_id);
    }


    /**
     * 更新兼容索引
     * @param bus_id
     */
    public ArrayList<CtsCityModelForCityList> updateCityList(int bus_id){

        ArrayList<CtsCityModelForCityList> cityList = new ArrayList<>();
        ArrayList<String> idxList=new ArrayList<>();
        HashMap<String,Integer> idxMap=new HashMap<>();

        // Only ids 4151 and 4128 fill the list; any other id leaves it empty.
        switch (bus_id){
            case 4151:
                // The result is expected to be a map from index letter to cities, with "-1"
                // holding the hot cities; a null result leaves the list empty.
                Map<String,ArrayList<CtsCityModelForCityList>> overseasCityMap = (Map<String, ArrayList<CtsCityModelForCityList>>) Bus.callData(FoundationContextHolder.context,"hotel/db/get_overseas_hotel_city",new Object[0]);
                cityList.clear();
                if (overseasCityMap != null) {
                    // Walking indexLetters rather than the map's keys fixes the section order: hot
                    // first, then A to Z. Keys outside the array are never read.
                    for (int i = 0; i < indexLetters.length; i++) {
                        ArrayList<CtsCityModelForCityList> citys = overseasCityMap.get(indexLetters[i]);
                        if(citys!=null && !citys.isEmpty()){
                            String indexTag;
                            if("-1".equals(indexLetters[i])){
                                indexTag="热门";
                            }else{
                                indexTag = indexLetters[i];
                            }
                            // A header row goes in only before a non-empty group, so no section is
                            // shown without cities.
                            CtsCityModelForCityList cityForCityList = getLabelModel(indexTag);
                            cityList.add(cityForCityList);
                            cityList.addAll(citys);
                        }
                    }
                }
                break;
            case 4128:
                cityList.clear();
                Map<String, ArrayList<CtsCityModelForCityList>> cityMap = (Map<String, ArrayList<CtsCityModelForCityList>>) Bus.callData(FoundationContextHolder.context, "hotel/db/get_all_hotel_city", new Object[0]);
                if (cityMap != null) {
                    for (int i = 0; i < indexLetters.length; i++) {
                        ArrayList<CtsCityModelForCityList> citys = cityMap.get(indexLetters[i]);
                        if (citys != null && !citys.isEmpty()) {
                            String indexTag;
                            if ("-1".equals(indexLetters[i])) {
                                // This label differs from the one in case 4151, but both contain
                                // "热门", so the index step below files both under "热门".
                                indexTag = "热门城市";
                            } else {
                                indexTag = indexLetters[i];
                            }
                            CtsCityModelForCityList cityForCityList = getLabelModel(indexTag);
                            cityList.add(cityForCityList);
                            cityList.addAll(citys);
                        }
                    }
                }
                break;
        }

        // The size test always holds, so the list is cached and indexed for every id except 4185.
        if(cityList.size()>=0&&bus_id!= 4185){
            cacheMap.put(bus_id, cityList);
            for (int i = 0; i < cityList.size(); i++) {
                CtsCityModelForCityList cityItem = cityList.get(i);
                CtsCityModel cityModel = cityItem.cityModel;
                // Header rows are found by cityID -1. Example: rows [hot header, 3 cities, A
                // header, ...] give idxMap {"热门":0, "A":4} and idxList ["热门","A"].
                if (cityModel!=null&&cityModel.cityID == -1) {
                    if(cityModel.cityName.contains("热门")) {
                        idxMap.put("热门", i);
                        idxList.add("热门");
                    }else {
                        idxMap.put(cityModel.cityName, i);
                        idxList.add(cityModel.cityName);
                    }
                }
            }
            // Indexes are stored only when at least one header was found; otherwise any earlier
            // index for this id is left as it was.
            if(!idxMap.isEmpty()) {
                indexCacheMap.put(bus_id, idxMap);
                indexStrCacheMap.put(bus_id, idxList);
            }

        }

        return  cityList;

    }

    /**
     * Makes a header row: both name fields set to the label and cityID -1, which is how
     * updateCityList and getHistoryCityList mark section headers.
     */
    public static CtsCityModelForCityList getLabelModel(String labelName){
        CtsCityModelForCityList cityForCityList = new CtsCityModelForCityList();
        cityForCityList.cityModel = new CtsCityModel();
        cityForCityList.cityModel.cityName = labelName;
        cityForCityList.cityModel.cityName_Combine = labelName;
        cityForCityList.cityModel.cityID = -1;
        return cityForCityList;
    }


    /**
     * 获取附近酒店
     * @return
     */
    public static CtsCityModelForCityList getNearByEntity(){
        // Placeholder row for hotels near the user, with cityID 0 from ID_ENTITY_NEARBY.
        CtsCityModelForCityList cityModelForCityList = new CtsCityModelForCityList();
        CtsCityModel cityModel = new CtsCityModel();
        cityModel.cityName =  "我附近的酒店";
        cityModel.cityName_Combine = "我附近的酒店";
        cityModel.cityID = ID_ENTITY_NEARBY;
        cityModelForCityList.cityModel = cityModel;
        return cityModelForCityList;
    }

    /**
     * 获取当前城市实体
     * @return
     */
    public static CtsCityModelForCityList getCurrentEntity(boolean isOversea){
        // The overseas list shows the shorter label; cityID is always ID_ENTITY_CURRENT.
        CtsCityModelForCityList cityModelForCityList = new CtsCityModelForCityList();
        CtsCityModel cityModel = new CtsCityModel();
        cityModel.cityName =  isOversea?"当前":"当前城市";
        cityModel.cityName_Combine = isOversea?"当前":"当前城市";
        cityModel.cityID = ID_ENTITY_CURRENT;
        cityModelForCityList.cityModel = cityModel;
        return cityModelForCityList;
    }


    public   ArrayList<String> getIndexList(int bus_id){

        // Returns the cached list object itself, or a new empty list when updateCityList has
        // stored no index for this id.
        if(indexStrCacheMap.containsKey(bus_id)&&indexStrCacheMap.get(bus_id)!=null ) {
            return indexStrCacheMap.get(bus_id);
        }
        return new ArrayList<>();
    }


    public static CtsCityModelForCityList getLocatingEntity(){
        CtsCityModelForCityList cityModelForCityList = new CtsCityModelForCityList();
        CtsCityModel cityModel = new CtsCityModel();
        cityModel.cityName =  "定位中……";
        cityModel.cityName_Combine = "定位中……";
        // Uses cityID -2, which is neither the nearby id 0 nor the header and current id -1.
        cityModel.cityID = -2;
        cityModelForCityList.cityModel = cityModel;
        return cityModelForCityList;
    }


    public static CtsCityModelForCityList getLocationModel(CtsCityModel cityModel){
        CtsCityModelForCityList forCityList = new CtsCityModelForCityList();
        forCityList.cityModel = cityModel;
        // Wraps a caller's model unchanged and only sets the flag that marks the row as coming
        // from positioning.
        forCityList.isFromPositionLocation = true;
        return forCityList;
    }


    public int getPosition(int tag, int secPos) {
        String sectionValue;
        // Needs updateCityList to have indexed this tag and secPos to be below the number of
        // sections. Example: with idxList ["热门","A"], secPos 1 gives "A", and then its header row
        // 4. Otherwise the result is -1.
        if(indexCacheMap.containsKey(tag)&&indexCacheMap.get(tag)!=null&&indexStrCacheMap.get(tag)!=null && secPos<indexStrCacheMap.get(tag).size()){
            sectionValue = indexStrCacheMap.get(tag).get(secPos);
            return indexCacheMap.get(tag).get(sectionValue);
        }
        return -1;
    }

    /**
     * 获取城市历史记录
     * @return
     */
    public ArrayList<CtsCityModelForCityList> getHistoryCityList(int indexorder) {
        // The result is empty when there is no user id, no stored JSON, or no parsed city.
        ArrayList<CtsCityModelForCityList> list = new ArrayList<>();
        String userId = ScheduleDBUtils.getUserID();
        String historyCitySQLKey = "schedule_history_city";
        if (TextUtils.isEmpty(userId)) {
            return list;
        }

        // indexorder picks the history slot and must match the value passed to
        // deleteAndInsertCityHistory.
        String cacheHistoryJson = loadHistoryCityJson(userId, historyCitySQLKey,String.valueOf(indexorder));
        if (!TextUtils.isEmpty(cacheHistoryJson)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(cacheHistoryJson);
                JSONArray array = jsonObject.optJSONArray(historyCitySQLKey);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    CtsCityModelForCityList cityItem = convertToObject(object);
                    list.add(cityItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (list.size() > 0) {
                // A "历史选择" header row with cityID -1 is put at index 0 only when at least one city
                // was read.
                CtsCityModelForCityList cityEntity = new CtsCityModelForCityList();
                CtsCityModel headerModel = new CtsCityModel();
                headerModel.cityName = "历史选择";
                headerModel.cityID = -1;
                cityEntity.cityModel = headerModel;
                list.add(0, cityEntity);
            }
        }
        return list;
    }

    /**
     * 从数据库读取历史城市 JSON
     * @param userId
     * @param key
     * @param indexorder
     * @return
     */
    private String loadHistoryCityJson(String userId,String key,String indexorder){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        hashMap.put("key",key);
        hashMap.put("indexorder",indexorder);
        String historyJson = null;
        ArrayList<HashMap> kvlist;
        try {
            // Runs the named query "getScheduleHistoryCity" with the three values as bind
            // parameters; a SqliteException makes the method return null.
            kvlist = DbManage.getInstance(DbManage.DBType.DB_Schedule).selectListByBindsParams("getScheduleHistoryCity",HashMap.class,hashMap);
        } catch (SqliteException e) {
            e.printStackTrace();
            return historyJson;
        }
        if (kvlist != null && !kvlist.isEmpty()) {
            // Only the first matching row's "val" column is used.
            historyJson = kvlist.get(0).get("val").toString();
        }
        return historyJson;
    }

    /**
     * JSON 对象转实体
     * @param obj
     * @return
     */
    public CtsCityModelForCityList convertToObject(JSONObject obj) {
        CtsCityModelForCityList c= new CtsCityModelForCityList();
        // Fields are written straight into c.cityModel; the numeric fields were stored as strings
        // and are read back with StringUtil.toInt, using "0" when a key is missing.
        c.cityModel.airportCode = obj.optString("airportCode");
        c.cityModel.airportName = obj.optString("airportName");
        c.cityModel.cityCode = obj.optString("cityCode");
        c.cityModel.cityDataID = StringUtil.toInt(obj.optString("cityDataID","0"));
        c.cityModel.cityID = StringUtil.toInt(obj.optString("cityID","0"));
        c.cityModel.cityName = obj.optString("cityName");
        c.cityModel.cityName_Combine = obj.optString("cityName_Combine");
        c.cityModel.cityNameEn = obj.optString("cityNameEn");
        c.cityModel.districtID = StringUtil.toInt(obj.optString("districtID","0"));
        c.cityModel.stationID = StringUtil.toInt(obj.optString("stationID","0"));
        c.cityModel.stationProperty = StringUtil.toInt(obj.optString("stationProperty","0"));
        c.cityModel.countryEnum = parseCountryEnum(obj.optString("countryEnum"));
        // When an airport name is present, the combined name falls back to the city name and both
        // airport fields are cleared, so a restored row shows only the city.
        if(!StringUtil.emptyOrNull(c.cityModel.airportName)){
            c.cityModel.cityName_Combine = c.cityModel.cityName;
            c.cityModel.airportName = "";
            c.cityModel.airportCode = "";
        }
        return c;
    }

    /**
     * Matches the text against each constant's name, ignoring case; an empty or unknown value
     * gives null.
     */
    private static CountryEnum parseCountryEnum(String value){
        CountryEnum countryEnum = null;
        if (CountryEnum.Domestic.name().equalsIgnoreCase(value)) {
            countryEnum = CountryEnum.Domestic;
        }
        if (CountryEnum.Global.name().equalsIgnoreCase(value)) {
            countryEnum = CountryEnum.Global;
        }
        if (CountryEnum.SpecialRegion.name().equalsIgnoreCase(value)) {
            countryEnum = CountryEnum.SpecialRegion;
        }
        return countryEnum;
    };

    /**
     * 实体转 json 对象
     * @param data
     * @return
     */
    public static JSONObject convertToJSONObject(CtsCityModelForCityList data){
        JSONObject obj = new JSONObject();
        try {
            // Numbers are stored as strings, matching the string reads and toInt parsing in
            // convertToObject.
            obj.put("cityDataID",""+ data.cityModel.cityDataID);
            obj.put("cityID",""+ data.cityModel.cityID);
            obj.put("cityName",data.cityModel.cityName);
            obj.put("cityName_Combine",data.cityModel.cityName_Combine);
            obj.put("cityNameEn",data.cityModel.cityNameEn);
            // A null countryEnum is stored as "", which parseCountryEnum turns back into null.
            obj.put("countryEnum",data.cityModel.countryEnum == null ? "" : data.cityModel.countryEnum.toString());
            obj.put("cityCode",data.cityModel.cityCode);
            obj.put("districtID",""+ data.cityModel.districtID);
            obj.put("stationID",""+ data.cityModel.stationID);
            obj.put("stationProperty",""+ data.cityModel.stationProperty);
            obj.put("airportCode",data.cityModel.airportCode);
            obj.put("airportName",data.cityModel.airportName);
        } catch (JSONException e) {
            // On a JSONException, the object is returned with only the fields set before the
            // failure.
            e.printStackTrace();
        }

        return obj;
    }

    public void deleteAndInsertCityHistory(List<CtsCityModelForCityList> cityList,int indexorder){
        String userId = ScheduleDBUtils.getUserID();
        // With no user id, or a null or empty list, nothing is written, so existing history stays.
        if (TextUtils.isEmpty(userId) || cityList == null || cityList.isEmpty()) {
            return;
        }
        JSONObject parent = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < cityList.size(); i++) {
                CtsCityModelForCityList city = cityList.get(i);
                JSONObject cityObj = convertToJSONObject(city);
                array.put(cityObj);
            }
            // Stored under the same key that getHistoryCityList reads back with optJSONArray.
            parent.put("schedule_history_city", array);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure ends the method before the database is touched.
            return;
        }
        String value = parent.toString();
        LogUtil.d("CITY_HISTORY",value);

        SQLiteDatabase database = DBHelper
                .getInstant(CtripBaseApplication.getInstance(), DbManage.DBType.DB_Schedule).getSQLiteDatabase();
        // The delete and the insert share one transaction, so the slot ends up with just the new
        // row. If a step throws, endTransaction runs without setTransactionSuccessful and the
        // delete is rolled back.
        database.beginTransaction();
        try {
            String where = "userId = ? and key = ? and indexorder = ?";
            database.delete("schedule_offlinecache",where,new String[]{userId,"schedule_history_city",String.valueOf(indexorder)});
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("key", "schedule_history_city");
            values.put("val", value);
            values.put("indexorder", indexorder);
            database.insert("schedule_offlinecache", null, values);
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }
}
