/*
 * Holds a district id, a city name and a page URL, all defaulting to zero or empty.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A destination that the user's trips go to (followed), with the URL of its page.
 */
public class JourneysAttentionInformationModel implements Serializable {
    public long districtId = 0;
    public String cityName = "";
    public String journeysUrl = "";
}
