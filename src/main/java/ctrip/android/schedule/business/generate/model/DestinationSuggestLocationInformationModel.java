/*
 * Ties a city id to its recommendation items in list order; the list starts empty, never null.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recommendation items for one place (city).
 */
public class DestinationSuggestLocationInformationModel implements Serializable {
    public int cityId = 0;
    public ArrayList<DestinationSuggestInfoItemModel> suggestInfoList = new ArrayList<DestinationSuggestInfoItemModel>();
}
