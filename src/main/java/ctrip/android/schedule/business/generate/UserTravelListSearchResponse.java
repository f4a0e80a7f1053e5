package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

public class UserTravelListSearchResponse {
    public ArrayList<TravelOrderInformationModel> travelOrderList = new ArrayList<TravelOrderInformationModel>();
}
