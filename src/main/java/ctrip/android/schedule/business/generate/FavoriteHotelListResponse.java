/*
 * Response holding the favourite hotels as SuggestHotelModel items, in a list that starts empty
 * rather than null.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.SuggestHotelModel;

/**
 * The user's favourite hotels, the latest first, each with its city.
 */
public class FavoriteHotelListResponse {
    public ArrayList<SuggestHotelModel> favoriteHotelList = new ArrayList<SuggestHotelModel>();
}
