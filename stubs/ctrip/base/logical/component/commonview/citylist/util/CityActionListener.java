package ctrip.base.logical.component.commonview.citylist.util;

import android.view.View;

import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;

/**
 * Stand-in for the platform's city-list callbacks: what a city-list view asks of the page that
 * owns its data (a row or search result tapped, the search box tapped, the index bar touched, the
 * row and label of an index, the list settings, a rebuild around the current location).
 */
public interface CityActionListener {
    void processListItemClick(CityModelForCityList model);

    void processSearchItemClick(CityModel model);

    void processSearchViewClick();

    void processIndexActionDown(View view, int index);

    void processIndexActionUp(View view, int index);

    int getPosByTouchIndex(int index);

    String getShowTextByPos(int position);

    CityListEntity getCityListEntity();

    void getCurrentLocation();
}
