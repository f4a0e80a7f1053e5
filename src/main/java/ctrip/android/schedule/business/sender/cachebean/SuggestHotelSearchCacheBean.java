/*
 * Page data shared by two requests, hotel suggestions and favourite hotels, each filling its own
 * list. Every field starts at an empty or zero value, so none is null before an answer.
 */
package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.SugHotelModel;
import ctrip.android.schedule.business.generate.model.SuggestHotelModel;
import ctrip.viewdata.PageCacheBean;

/**
 * What the last hotel suggestion request of this bean got: result (0 = found), the server's
 * message otherwise, and the suggested hotels.
 */
public class SuggestHotelSearchCacheBean extends PageCacheBean {
    public int result = 0;
    public String resultMessages = "";
    public ArrayList<SugHotelModel> suggestHotelList = new ArrayList<SugHotelModel>();
    /** The user's favourite hotels that the last favourites request of this bean got. */
    public ArrayList<SuggestHotelModel> favoriteHotelList = new ArrayList<SuggestHotelModel>();
}
