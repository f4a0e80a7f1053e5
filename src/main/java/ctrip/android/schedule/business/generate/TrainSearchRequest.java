/*
 * Request body; the two place names and the date start empty until the caller sets them.
 */
package ctrip.android.schedule.business.generate;

/**
 * Searches the trains of one day ("yyyyMMdd") between two places, each a station's or a city's
 * name.
 */
public class TrainSearchRequest {
    public String departureStationName = "";
    public String arrivalStationName = "";
    public String departureDate = "";
}
