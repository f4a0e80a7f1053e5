/*
 * Same shape as DestinationTopicSummaryModel with cityName in place of subtitle; both lists start
 * empty, so a trip with no codes or spots iterates nothing.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A weekend trip of the suggestions: title, city and cover; the codes logged when it is tapped;
 * the scenic spots it visits.
 */
public class WeekendTravelSummaryModel implements Serializable {
    public String title = "";
    public String cityName = "";
    public String coverImage = "";
    public ArrayList<ActionCodeInformationModel> actionCodeList = new ArrayList<ActionCodeInformationModel>();
    public ArrayList<DiscoveryPoiInformationModel> poiList = new ArrayList<DiscoveryPoiInformationModel>();
}
