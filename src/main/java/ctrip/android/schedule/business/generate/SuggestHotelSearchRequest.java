package ctrip.android.schedule.business.generate;

/**
 * Asks for the hotels of a city whose name holds the keyword.
 */
public class SuggestHotelSearchRequest {
    public String keyword = "";
    public int cityId = 0;
}
