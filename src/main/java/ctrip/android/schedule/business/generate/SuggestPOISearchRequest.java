/*
 * Request body; channelId defaults to 0, so no city filter applies until it is set above 0.
 */
package ctrip.android.schedule.business.generate;

/**
 * Asks for the scenic spots and day tours that match a keyword; channelId, when above 0, keeps
 * those of that city.
 */
public class SuggestPOISearchRequest {
    public String keyword = "";
    public int channelId = 0;
}
