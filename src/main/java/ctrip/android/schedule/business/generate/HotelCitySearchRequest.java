/*
 * Request body; keyword starts empty and searchType 0 until the caller sets them.
 */
package ctrip.android.schedule.business.generate;

/**
 * Searches the server's hotel cities for a keyword (in the Chinese or English name); searchType 2
 * asks for overseas cities.
 */
public class HotelCitySearchRequest {
    public String keyword = "";
    public int searchType = 0;
}
