/*
 * Response holding the segments found, in a list that starts empty rather than null, so no result
 * iterates as zero segments.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.TravelFlightSegmentInformationModel;

/** The segments found, in order of departure. */
public class FlightSegmentSearchResponse {
    public ArrayList<TravelFlightSegmentInformationModel> flightSegmentList = new ArrayList<TravelFlightSegmentInformationModel>();
}
