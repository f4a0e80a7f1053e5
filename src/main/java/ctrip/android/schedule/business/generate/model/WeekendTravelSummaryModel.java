package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A weekend trip of the suggestions: title, city and cover.
 */
public class WeekendTravelSummaryModel implements Serializable {
    public String title = "";
    public String cityName = "";
    public String coverImage = "";
}
