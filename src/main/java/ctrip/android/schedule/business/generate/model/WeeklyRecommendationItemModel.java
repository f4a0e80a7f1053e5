/*
 * Serializable data holder for one recommended entry; every String field starts as an empty string
 * and the action-code list as an empty list, so none starts null.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item of the week's picks: title, subtitle and cover; the codes logged when it is tapped; the
 * page it opens.
 */
public class WeeklyRecommendationItemModel implements Serializable {
    public String title = "";
    public String subtitle = "";
    public String coverImage = "";
    public ArrayList<ActionCodeInformationModel> actionCodeList = new ArrayList<ActionCodeInformationModel>();
    public String jumpUrl = "";
}
