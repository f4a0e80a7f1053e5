/*
 * Holds a topic's display strings and two lists, action codes and DiscoveryPoiInformationModel
 * spots, both created empty so a topic without codes or spots simply iterates nothing.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A destination topic: title, subtitle and cover; the codes logged when it is tapped; the scenic
 * spots it is about.
 */
public class DestinationTopicSummaryModel implements Serializable {
    public String title = "";
    public String subtitle = "";
    public String coverImage = "";
    public ArrayList<ActionCodeInformationModel> actionCodeList = new ArrayList<ActionCodeInformationModel>();
    public ArrayList<DiscoveryPoiInformationModel> poiList = new ArrayList<DiscoveryPoiInformationModel>();
}
