/*
 * Groups a city name with one location model per place; the list starts empty, so a city with no
 * places needs no null check.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recommendations for a destination city, one list per place.
 */
public class DestinationSuggestInformationModel implements Serializable {
    public String cityName = "";
    public ArrayList<DestinationSuggestLocationInformationModel> suggestLocationInfoList = new ArrayList<DestinationSuggestLocationInformationModel>();
}
