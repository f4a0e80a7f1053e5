/*
 * Response holding the matched hotel cities, in a list that starts empty rather than null.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.HotelCityInformationModel;

public class HotelCitySearchResponse {
    public ArrayList<HotelCityInformationModel> cityList = new ArrayList<HotelCityInformationModel>();
}
