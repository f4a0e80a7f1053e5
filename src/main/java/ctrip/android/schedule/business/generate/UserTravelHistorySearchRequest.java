/*
 * Request body for one page of history; the paging model starts as a fresh instance that the
 * caller fills in place, and phoneTimeZone starts empty.
 */
package ctrip.android.schedule.business.generate;

import ctrip.android.schedule.business.generate.model.PagingParametersModel;

/**
 * A page of the signed-in user's past trip cards: the first page for an empty cursor, else the
 * page older than the cursor. Times are given in phoneTimeZone (a zone id).
 */
public class UserTravelHistorySearchRequest {
    public String phoneTimeZone = "";
    public PagingParametersModel pagingParametersModel = new PagingParametersModel();
}
