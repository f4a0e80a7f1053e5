/*
 * Callbacks between a city list and its screen: the list reports which row, search result or
 * search box was tapped, and asks the screen how to label each city.
 */
package ctrip.android.schedule.model;

import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;

/**
 * What a city list tells its screen: a city row picked, a search result picked, the search box
 * tapped; and the text that the screen shows for a city.
 */
public interface CitySelectActionListener {
    void processListItemClick(CityModelForCityList cityModelForCityList);

    void processSearchItemClick(CityModel cityModel);

    void processSearchViewClick();

    String getCityModelDisplayText(CityModel cityModel);
}
