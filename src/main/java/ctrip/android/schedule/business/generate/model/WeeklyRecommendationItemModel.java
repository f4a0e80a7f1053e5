package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * An item of the week's picks: title, subtitle and cover.
 */
public class WeeklyRecommendationItemModel implements Serializable {
    public String title = "";
    public String subtitle = "";
    public String coverImage = "";
}
