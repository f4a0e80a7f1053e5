/*
 * Request body; keyword starts empty until the caller sets it.
 */
package ctrip.android.schedule.business.generate;

/**
 * Asks for the destinations that match a keyword.
 */
public class SuggestDistrictSearchRequest {
    public String keyword = "";
}
