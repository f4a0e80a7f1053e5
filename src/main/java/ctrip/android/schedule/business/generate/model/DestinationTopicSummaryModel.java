package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A destination topic: title, subtitle and cover.
 */
public class DestinationTopicSummaryModel implements Serializable {
    public String title = "";
    public String subtitle = "";
    public String coverImage = "";
}
