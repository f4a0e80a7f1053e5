/*
 * Page data for destination suggestions; the list starts empty, so a screen can show it before any
 * answer arrives.
 */
package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.SuggestDistrictInformationModel;
import ctrip.viewdata.PageCacheBean;

/**
 * The destinations that the last suggest request of this bean got.
 */
public class SuggestDistrictSearchCacheBean extends PageCacheBean {
    public ArrayList<SuggestDistrictInformationModel> districtList = new ArrayList<SuggestDistrictInformationModel>();
}
