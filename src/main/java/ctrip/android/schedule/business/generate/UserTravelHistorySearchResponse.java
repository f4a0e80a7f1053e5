/*
 * Response for one page of history. To page on, the caller sends this pagingParametersModel back
 * in the next request and stops when hasMore is false, which is also its default.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.PagingParametersModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * One page of past trip cards, newest first, the cursor after it and whether older cards remain.
 */
public class UserTravelHistorySearchResponse {
    public ArrayList<TravelOrderInformationModel> userActionList = new ArrayList<TravelOrderInformationModel>();
    public PagingParametersModel pagingParametersModel = new PagingParametersModel();
    public boolean hasMore = false;
}
