/*
 * Builds and caches a flat, sectioned list of hotel cities for a city picker. updateCityList
 * fetches a map from section key to city list over Bus for the requested data type. It walks the
 * keys in indexLabels order and puts a header row from getLabelModel before each non-empty group.
 * It then stores the list in cacheMap, and stores the positions and names of the header rows in
 * indexCacheMap and indexStrCacheMap, all keyed by data type on the one shared instance.
 */
package ctrip.android.schedule.jan.fragment;

import ctrip.android.bus.Bus;
import ctrip.android.schedule.module.addcard.model.citylist.CtsCityModel;
import ctrip.android.schedule.module.addcard.model.citylist.CtsCityModelForCityList;

import java.util.ArrayList;
import java.util.HashMap;

public class CtsCitySelectCacheHelper {
    public HashMap<Integer, ArrayList<CtsCityModelForCityList>> cacheMap = new HashMap<>();
    public HashMap<Integer, HashMap<String, Integer>> indexCacheMap = new HashMap<>();
    public HashMap<Integer, ArrayList<String>> indexStrCacheMap = new HashMap<>();
    /**
     * Created on the first getInstance call, so every caller shares the same three cache maps.
     */
    public static CtsCitySelectCacheHelper instance;
    /**
     * Fixes the section order: the "-1" key (the hot-city group) comes first, then A to Z; map
     * keys not listed here are never shown.
     */
    private String[] indexLabels = {"-1", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private CtsCitySelectCacheHelper() {

    }

    public static CtsCitySelectCacheHelper getInstance() {
        if (instance == null) {
            instance = new CtsCitySelectCacheHelper();
        }
        return instance;
    }

    public ArrayList<CtsCityModelForCityList> updateCityList(int dataType) {
        ArrayList<CtsCityModelForCityList> cityList = new ArrayList<>();
        ArrayList<String> indexList = new ArrayList<>();
        HashMap<String, Integer> sortIndexMap = new HashMap<>();
        HashMap<String, ArrayList<CtsCityModelForCityList>> hmCitys = null;

        switch (dataType) {
            case 4128:
                // all hotel cities
                cityList.clear();
                hmCitys = (HashMap<String, ArrayList<CtsCityModelForCityList>>) Bus.callData(null, "hotel/db/get_all_hotel_city");
                // Returning here skips the caching below, so an earlier cached 4128 list stays in
                // place when the fetch gives nothing.
                if (hmCitys == null || hmCitys.isEmpty()) {
                    return cityList;
                }
                for (String s : indexLabels) {
                    ArrayList<CtsCityModelForCityList> models = hmCitys.get(s);
                    if (models == null || models.isEmpty()) {
                        continue;
                    }
                    // The hot-city group gets a readable header; the 4151 branch uses a shorter
                    // label, and both contain "热门".
                    if ("-1".equals(s)) {
                        s = "热门城市";
                    }
                    cityList.add(getLabelModel(s));
                    cityList.addAll(models);
                }
                break;
            case 4151:
                // overseas hotel cities
                hmCitys = (HashMap<String, ArrayList<CtsCityModelForCityList>>) Bus.callData(null, "hotel/db/get_overseas_hotel_city");
                cityList.clear();
                for (String s : indexLabels) {
                    // Unlike 4128, a missing map only skips every key, so 4151 still reaches the
                    // caching step and caches an empty list.
                    if (hmCitys == null || hmCitys.size() <= 0) {
                        continue;
                    }
                    ArrayList<CtsCityModelForCityList> models = hmCitys.get(s);
                    if (models == null || models.isEmpty()) {
                        continue;
                    }
                    if ("-1".equals(s)) {
                        s = "热门";
                    }
                    cityList.add(getLabelModel(s));
                    cityList.addAll(models);
                }

                break;
            default:
                break;
        }
        // Any type except 4185 is cached, including unknown types, which cache an empty list.
        if (cityList.size() >= 0 && dataType != 4185) {
            cacheMap.put(dataType, cityList);
            for (int i = 0; i < cityList.size(); i++) {
                CtsCityModelForCityList cmodel = cityList.get(i);
                // Header rows are found by cityID -1. Example: three hot cities then two under "A"
                // give headers at 0 and 4, so sortIndexMap is {"热门":0, "A":4} and indexList is
                // ["热门","A"].
                if (cmodel.cityModel != null && cmodel.cityModel.cityID == -1) {
                    if (cmodel.cityModel.cityName.contains("热门")) {
                        sortIndexMap.put("热门", i);
                        indexList.add("热门");
                    } else {
                        sortIndexMap.put(cmodel.cityModel.cityName, i);
                        indexList.add(cmodel.cityModel.cityName);
                    }
                }
            }
            // With no headers the index maps keep whatever they held before for this type.
            if (!sortIndexMap.isEmpty()) {
                indexCacheMap.put(dataType, sortIndexMap);
                indexStrCacheMap.put(dataType, indexList);
            }
        }
        return cityList;
    }

    /**
     * Makes a header row whose name and combined name are the label text and whose cityID is -1,
     * the marker the indexing loop looks for.
     */
    public static CtsCityModelForCityList getLabelModel(String indexChar) {
        CtsCityModelForCityList labelModel = new CtsCityModelForCityList();
        labelModel.cityModel = new CtsCityModel();
        labelModel.cityModel.cityName = indexChar;
        labelModel.cityModel.cityName_Combine = indexChar;
        labelModel.cityModel.cityID = -1;
        return labelModel;
    }


}
