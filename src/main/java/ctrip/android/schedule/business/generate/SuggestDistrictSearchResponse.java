/*
 * Response holding the matched destinations, in a list that starts empty rather than null.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.SuggestDistrictInformationModel;

public class SuggestDistrictSearchResponse {
    public ArrayList<SuggestDistrictInformationModel> districtList = new ArrayList<SuggestDistrictInformationModel>();
}
