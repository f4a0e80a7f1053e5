/*
 * The single instance builds each type's city list lazily on its first getCityList call. The index
 * list and the label-row positions are recorded in the same pass, so getIndexList and getPosition
 * only have data after getCityList has run for that type. Those three methods are synchronized on
 * the instance. History goes straight through CityListQuery and is not cached. The static
 * factories build the picker's special rows, all of which use negative cityIDs except the located
 * city.
 */
package ctrip.android.schedule.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.schedule.jan.calendar.CityListQuery;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;

/**
 * The hotel city lists of the city picker: domestic (4128) and overseas (4151) cities from the
 * hotel business's city database, each section (hot "-1", then A to Z) under a label row
 * (cityID -1), with the index of the sections; the picker's special rows; and the picked-city
 * history of each list, kept per user with CityListQuery.
 */
public class TravelScheduleCityUtil {
    /**
     * "-1" comes first so that the hot section comes before the letters.
     */
    private static final String[] INDEX_LETTERS = {"-1", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static TravelScheduleCityUtil instance;

    /**
     * The three maps share one key, the list type, and are always written together.
     */
    private final Map<Integer, ArrayList<CityModelForCityList>> cityLists = new HashMap<Integer, ArrayList<CityModelForCityList>>();
    private final Map<Integer, ArrayList<String>> indexLists = new HashMap<Integer, ArrayList<String>>();
    private final Map<Integer, ArrayList<Integer>> labelRows = new HashMap<Integer, ArrayList<Integer>>();

    public static synchronized TravelScheduleCityUtil getInstance() {
        if (instance == null) {
            instance = new TravelScheduleCityUtil();
        }
        return instance;
    }

    /** The list of the type, read once (an empty one is read again). */
    public synchronized ArrayList<CityModelForCityList> getCityList(int type) {
        ArrayList<CityModelForCityList> list = cityLists.get(type);
        // A null or empty cached list is rebuilt, so a failed database read is retried on the next
        // call.
        if (list == null || list.isEmpty()) {
            list = new ArrayList<CityModelForCityList>();
            ArrayList<String> index = new ArrayList<String>();
            ArrayList<Integer> rows = new ArrayList<Integer>();
            @SuppressWarnings("unchecked")
            Map<String, ArrayList<CityModelForCityList>> byLetter = (Map<String, ArrayList<CityModelForCityList>>) Bus.callData(null,
                    type == 4151 ? "hotel/db/get_overseas_hotel_city" : "hotel/db/get_all_hotel_city");
            for (String letter : INDEX_LETTERS) {
                ArrayList<CityModelForCityList> cities = byLetter != null ? byLetter.get(letter) : null;
                if (cities != null && !cities.isEmpty()) {
                    boolean hot = "-1".equals(letter);
                    index.add(hot ? "热门" : letter);
                    // Records the row that the label is about to take. For example, with 3 hot
                    // cities and 5 cities under A, the list is [hot label, 3 cities, A label, 5
                    // cities], the index is ["热门", "A"] and the rows are [0, 4].
                    rows.add(list.size());
                    list.add(getLabelModel(hot ? (type == 4151 ? "热门" : "热门城市") : letter));
                    list.addAll(cities);
                }
            }
            // A letter with no cities gets no section, so section numbers follow the index list
            // rather than the alphabet.
            cityLists.put(type, list);
            indexLists.put(type, index);
            labelRows.put(type, rows);
        }
        return list;
    }

    public synchronized ArrayList<String> getIndexList(int type) {
        ArrayList<String> index = indexLists.get(type);
        // Empty until getCityList has built the type.
        return index != null ? index : new ArrayList<String>();
    }

    /** The row of the list's section (its label), or -1. */
    public synchronized int getPosition(int type, int section) {
        ArrayList<Integer> rows = labelRows.get(type);
        // With the example above, section 1 gives row 4; an unknown type or an out-of-range
        // section gives -1.
        return rows != null && section >= 0 && section < rows.size() ? rows.get(section) : -1;
    }

    /** The user's picked cities of the list, newest first, under a "历史选择" label; empty without. */
    public ArrayList<CityModelForCityList> getHistoryCityList(int type) {
        ArrayList<CityModelForCityList> history = CityListQuery.loadHistoryCities(String.valueOf(type));
        if (!history.isEmpty()) {
            // The label is inserted into the list that CityListQuery returns, shifting every city
            // down by one.
            history.add(0, getLabelModel("历史选择"));
        }
        return history;
    }

    public void deleteAndInsertCityHistory(List<CityModelForCityList> history, int type) {
        CityListQuery.saveHistoryCities(history, String.valueOf(type));
    }

    public static CityModelForCityList getLabelModel(String label) {
        CityModelForCityList row = new CityModelForCityList();
        row.cityModel.cityName = label;
        row.cityModel.cityName_Combine = label;
        // -1 tells label rows apart from real cities.
        row.cityModel.cityID = -1;
        return row;
    }

    public static CityModelForCityList getCurrentEntity(boolean isOversea) {
        return getLabelModel(isOversea ? "当前" : "当前城市");
    }

    /** The row shown while locating (cityID -2). */
    public static CityModelForCityList getLocatingEntity() {
        CityModelForCityList row = getLabelModel("定位中……");
        row.cityModel.cityID = -2;
        return row;
    }

    public static CityModelForCityList getLocationModel(CityModel city) {
        CityModelForCityList row = new CityModelForCityList();
        // Keeps the located city's own model and marks the row as coming from positioning.
        row.cityModel = city;
        row.isFromPositionLocation = true;
        return row;
    }
}
