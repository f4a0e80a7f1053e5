/*
 * Contract a city picker uses to show and hide loading, search cities by a query string, report
 * the chosen city, and get a name for a city model.
 */
package ctrip.android.schedule.jan.hint;

import ctrip.business.viewmodel.CityModelForCityList;

import java.util.ArrayList;

public interface CityPickerCallback {
    /**
     * 显示loading
     */
    void showLoading();

    /**
     * 隐藏loading
     */
    void hideLoading();

    /**
     * 搜索城市
     * @param queryStr
     * @return
     */
    public ArrayList<CityModelForCityList> searchCities(String queryStr);

    /**
     * 选择某一城市
     * @param cityModelForCityList
     */
    public void selectCity(CityModelForCityList cityModelForCityList);

    public String getCityName(CityModelForCityList cityModelForCityList);
}
