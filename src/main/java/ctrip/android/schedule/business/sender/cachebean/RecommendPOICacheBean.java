/*
 * Page data for the nearby-place search; the list is null until a search fills it, so readers must
 * check.
 */
package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.viewdata.PageCacheBean;

/**
 * The places that the last nearby search of this bean found.
 */
public class RecommendPOICacheBean extends PageCacheBean {
    public ArrayList<RecommendPoiModel> recommendPoiList;
}
