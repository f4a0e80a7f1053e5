package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.DayTourInformationModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;

public class SuggestPOISearchResponse {
    public ArrayList<DayTourInformationModel> dayTourList = new ArrayList<DayTourInformationModel>();
    public ArrayList<DiscoveryPoiInformationModel> poiList = new ArrayList<DiscoveryPoiInformationModel>();
}
