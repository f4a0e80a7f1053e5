package ctrip.business.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.business.viewmodel.CityModelForCityList;

/**
 * Stand-in for the platform's query-history store of picked cities: per list type, newest first,
 * one entry per city (kept while the app runs).
 */
public class OtherDBUtil {
    private static final Map<Integer, List<CityModelForCityList>> HISTORY = new HashMap<Integer, List<CityModelForCityList>>();

    public static synchronized void insertQueryHistoryOfCity(int type, CityModelForCityList city) {
        List<CityModelForCityList> history = HISTORY.get(type);
        if (history == null) {
            history = new ArrayList<CityModelForCityList>();
            HISTORY.put(type, history);
        }
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).cityModel.equals(city.cityModel)) {
                history.remove(i);
            }
        }
        history.add(0, city);
    }
}
