/*
 * The inherited clone returns SugHotelModel, so callers cast; cityId and cityName are copied too.
 */
package ctrip.android.schedule.business.generate.model;

/**
 * A suggested hotel with its city (a hotel suggested in any city).
 */
public class SuggestHotelModel extends SugHotelModel {
    public int cityId = 0;
    public String cityName = "";
}
