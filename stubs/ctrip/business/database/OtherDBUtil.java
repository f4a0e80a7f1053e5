package ctrip.business.database;

import ctrip.business.viewmodel.CityModelForCityList;

/**
 * Stand-in for the platform's query-history store of picked cities. Nothing in the module reads
 * that history, so the stand-in keeps none.
 */
public class OtherDBUtil {
    public static void insertQueryHistoryOfCity(int type, CityModelForCityList city) {
    }
}
