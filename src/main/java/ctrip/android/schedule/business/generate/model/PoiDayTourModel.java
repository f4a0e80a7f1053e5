/*
 * Holds one stop's texts, an empty subtitle list and how to reach the next stop, so a line's stops
 * must stay in order for trafficType and distance to mean anything.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stop of a day-tour line as the line detail gives it. trafficType and distance tell how to
 * go on to the next stop (1 walk, 2 bike, 3 car; 0 and "" for the last stop).
 */
public class PoiDayTourModel implements Serializable {
    public String name = "";
    public ArrayList<SubTitleInformationModel> subtitleList = new ArrayList<SubTitleInformationModel>();
    public String description = "";
    public String coverImage = "";
    public String url = "";
    public int trafficType = 0;
    public String distance = "";
}
