/*
 * Response holding the day-tour details found, in a list that starts empty rather than null.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.DayTourDetailInformationModel;

public class DayTourDetailSearchResponse {
    public ArrayList<DayTourDetailInformationModel> dayTourList = new ArrayList<DayTourDetailInformationModel>();
}
