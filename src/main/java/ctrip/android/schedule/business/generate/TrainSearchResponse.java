/*
 * Response of the train search; result defaults to 0, so an unfilled response reads as answered
 * with an empty train list.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.SchTrainItemInformationModel;

/** result: 0 answered, 1 the search could not be made; the trains in order of departure. */
public class TrainSearchResponse {
    public int result = 0;
    public ArrayList<SchTrainItemInformationModel> trainList = new ArrayList<SchTrainItemInformationModel>();
}
