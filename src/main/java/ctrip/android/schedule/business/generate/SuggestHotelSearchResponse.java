/*
 * Response for hotel suggestions. result defaults to 0, so resultMessage only matters when result
 * is nonzero, and the hotel list starts empty.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.SugHotelModel;

/**
 * result 0 with the hotels found; otherwise resultMessage says why there are none.
 */
public class SuggestHotelSearchResponse {
    public int result = 0;
    public String resultMessage = "";
    public ArrayList<SugHotelModel> suggestHotelList = new ArrayList<SugHotelModel>();
}
