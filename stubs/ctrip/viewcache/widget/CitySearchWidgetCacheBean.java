package ctrip.viewcache.widget;

import java.util.ArrayList;

import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.viewdata.PageCacheBean;

/**
 * Stand-in for the platform's city-search cache bean: the overseas cities that the last server
 * search of this bean found.
 */
public class CitySearchWidgetCacheBean extends PageCacheBean {
    public ArrayList<CityModelForCityList> overSeasCityList = new ArrayList<CityModelForCityList>();
}
