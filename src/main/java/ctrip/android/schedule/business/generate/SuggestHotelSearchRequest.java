/*
 * Request body; cityId defaults to 0, so leaving the city unset searches every city.
 */
package ctrip.android.schedule.business.generate;

/**
 * Asks for the hotels of a city (0: of every city) whose name holds the keyword.
 */
public class SuggestHotelSearchRequest {
    public String keyword = "";
    public int cityId = 0;
}
